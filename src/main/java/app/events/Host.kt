/*
 * Per-reporter container: each Host owns a DeviceManager, an event database, settings and a single
 * daemon worker thread on which its DelayTask instances run, so tasks of one Host never run at the
 * same time. Properties initialise top to bottom before the init block runs, and database already
 * receives this during that sequence. Logger formats a message by filling its {} placeholders with
 * the arguments in order.
 */
package app.events

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import org.json.JSONObject
import tracker.applog.config.TiktokDefaults
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * What the AppLog SDK instance (reporter) runs its tasks in: the device's ids and header, its settings,
 * its event database and one worker thread.
 */
class Host(
    context: Context,
    appId: String,
    channel: String,
    private val uriConfig: TiktokDefaults.UriConfig,
    debug: Boolean,
    deviceIdEnabled: Boolean,
    dbName: String?,
    val reporter: Reporter
) {
    val settings = Settings(debug)
    val registrar = Registrar(deviceIdEnabled)
    val deviceInfo = DeviceManager(context, appId, channel, reporter)
    val database = EventDatabase(this, context, dbName)
    var listener: HostListener? = null
    /**
     * Daemon, so it never keeps the process alive, and named after appId; a single thread means
     * scheduled tasks run one at a time.
     */
    val worker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "applog-$appId").apply { isDaemon = true }
    }

    init {
        // applicationContext avoids holding an Activity; a later Host overwrites the value for
        // everyone.
        Globals.application = context.applicationContext
    }

    fun getUriConfig(): TiktokDefaults.UriConfig = uriConfig

    /** The device got its ids. */
    fun onRegistered(event: Any?) {
        // event is ignored; only the listener, if set, hears of the registration.
        listener?.onRegistered()
    }
}

class Settings(val isDebug: Boolean)

/** isEnabled: the device's ids (OAID too) may be collected. */
class Registrar(val isEnabled: Boolean)

/** The SDK instance a host reports to. */
interface Reporter {
    val logger: Logger
    val observers: IdObservers?
    fun report(name: String, params: JSONObject, level: Int)
}

/** Told by the host: an ErrorEvent, and that the device got its ids. */
interface HostListener {
    fun onEvent(event: Any)
    fun onRegistered()
}

class ErrorEvent(val error: Throwable)

/** Told each time a register answer was handled: whether an id changed, old and new values. */
interface IdObserver {
    fun onIdsUpdated(changed: Boolean, oldBdDid: String?, bdDid: String, oldInstallId: String, installId: String,
                     oldSsid: String, ssid: String)
}

class IdObservers(val list: List<IdObserver>)

/** The SDK's log: "{}" in a message takes the next argument. */
class Logger {
    @Volatile
    var enabled = true

    fun info(category: Int, msg: String, vararg args: Any?) = log(Log.INFO, "$category", msg, null, args)

    fun info(tags: List<String>, msg: String, vararg args: Any?) = log(Log.INFO, "$tags", msg, null, args)

    /**
     * t comes before the varargs, so format arguments follow the throwable; DelayTask passes the
     * exception, then the task name.
     */
    fun error(category: Int, msg: String, t: Throwable? = null, vararg args: Any?) =
        log(Log.ERROR, "$category", msg, t, args)

    fun error(tags: List<String>, msg: String, t: Throwable?) = log(Log.ERROR, "$tags", msg, t, emptyArray())

    private fun log(priority: Int, where: String, msg: String, t: Throwable?, args: Array<out Any?>) {
        if (!enabled) return
        var text = msg
        // Each argument fills the first remaining {} literally; extra arguments are dropped and
        // extra placeholders stay, so "Task {} failed" with "sync" gives "Task sync failed".
        for (arg in args) text = text.replaceFirst("{}", arg.toString())
        Log.println(priority, "AppLog", "[$where] $text" + if (t == null) "" else "\n" + Log.getStackTraceString(t))
    }
}

/** The SDK's event tables; a register back-fills the ssid of the user's rows that have none. */
class EventDatabase(val host: Host, context: Context, name: String?) {
    val openHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            for (table in listOf("launch", "page", "eventv3", "profile", "trace")) {
                // All five tables share one shape: a row id, the owning user_unique_id and the
                // ssid.
                db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY, user_unique_id TEXT, ssid TEXT)")
            }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
