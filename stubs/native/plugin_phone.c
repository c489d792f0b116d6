/*
 * Stand-in for the NowPay plugin's native library plugin_phone (libplugin_phone.so in the APK), which
 * app.pay.PayChecker loads with System.loadLibrary before it opens the pay-method screen. Nothing in
 * the Java code declares or calls a native method, so it holds nothing. The build compiles it with gcc
 * into target/native/libplugin_phone.so, on the tests' java.library.path.
 */
