/*
 * Resolves classes by name and reflectively calls constructors, static or instance methods and
 * fields, returning null or false (or a Result) instead of throwing. Every public entry point goes
 * through loadClass, which caches resolved classes per name and class loader. Each entry point
 * then picks a member through findConstructor, findMethod or findField. Overloads are ranked by
 * matchParameterScore, which totals per-argument costs: exact match, supertype distance, primitive
 * widening and null. When a static method isn't found, callStatic and callStaticResult fall back
 * to a Kotlin object's INSTANCE field or a Companion field.
 */
package com.galravex.lib.util

import com.galravex.lib.util.log.GMLogUtils
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * SDK 反射工具基座。
 */
internal object SdkReflectUtils {
    private const val TAG = "SdkReflect"
    /**
     * Only successful lookups are stored, so a class that fails to load is retried and logged
     * again on each call.
     */
    private val classCache = ConcurrentHashMap<ClassCacheKey, Class<*>?>()

    fun classExists(className: String): Boolean = loadClass(className) != null

    fun loadClass(className: String): Class<*>? {
        // The context loader is preferred, and this object's own loader is used when the thread
        // has none. The loader is part of the key, so one name seen through two loaders gets two
        // entries.
        val classLoader = Thread.currentThread().contextClassLoader ?: SdkReflectUtils::class.java.classLoader
        val classCacheKey = ClassCacheKey(className = className, classLoader = classLoader)
        classCache[classCacheKey]?.let { return it }
        return try {
            // Passing false means the class is not initialized here; its static initializer runs
            // on first real use, such as the first static call or field read.
            Class.forName(className, false, classLoader).also {
                classCache[classCacheKey] = it
            }
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "loadClass failed: $className,$t")
            null
        }
    }

    /**
     * Exceptions thrown by the constructor itself arrive wrapped in InvocationTargetException.
     * They are caught, logged and returned as null, like a missing class or an unmatched argument
     * list.
     */
    fun <T> newInstance(className: String, vararg args: Any?): T? {
        val clazz = loadClass(className) ?: return null
        return try {
            // Only the class's own declared constructors are ranked; the lowest score wins, and a
            // tie keeps the first one in array order.
            val constructor = findConstructor(clazz, args) ?: return null
            constructor.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            constructor.newInstance(*args) as? T
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "newInstance failed: $className,$t")
            null
        }
    }

    /**
     * A null result can mean the class or method wasn't found, the call threw, or the method
     * returned null. Use callStaticResult when those cases must be told apart.
     */
    fun <T> callStatic(className: String, methodName: String, vararg args: Any?): T? {
        val clazz = loadClass(className) ?: return null
        return try {
            val method = findMethod(clazz, methodName, args, requireStatic = true)
            if (method != null) {
                method.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                return method.invoke(null, *args) as? T
            }
            // Reached only when no static method matches the name and arguments. Failures in this
            // path are logged by call, not by the catch below.
            callKotlinSingleton(clazz, methodName, args)
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "callStatic failed: $className#$methodName,$t")
            null
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> callStaticResult(className: String, methodName: String, vararg args: Any?): Result<T> {
        val clazz = loadClass(className)
            ?: return Result.failure(ClassNotFoundException(className))
        return try {
            val method = findMethod(clazz, methodName, args, requireStatic = true)
            if (method != null) {
                method.isAccessible = true
                return Result.success(method.invoke(null, *args) as T)
            }
            callKotlinSingletonResult<T>(
                clazz = clazz,
                className = className,
                methodName = methodName,
                args = args,
            ) ?: Result.failure(NoSuchMethodException("$className#$methodName"))
        } catch (e: InvocationTargetException) {
            Result.failure(e.targetException ?: e)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    fun <T> call(target: Any?, methodName: String, vararg args: Any?): T? {
        if (target == null) return null
        return try {
            // The lookup uses the runtime class of target and excludes static methods, so a
            // private method declared in a superclass can still be found and invoked.
            val method = findMethod(target.javaClass, methodName, args, requireStatic = false) ?: return null
            method.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            method.invoke(target, *args) as? T
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "call failed: ${target.javaClass.name}#$methodName,$t")
            null
        }
    }

    /**
     * findField searches superclasses but not interfaces, so constants declared only on an
     * interface return null. Primitive field values come back boxed.
     */
    fun <T> getStaticField(className: String, fieldName: String): T? {
        val clazz = loadClass(className) ?: return null
        return try {
            val field = findField(clazz, fieldName) ?: return null
            // An instance field of that name gives null rather than an exception.
            if (!Modifier.isStatic(field.modifiers)) return null
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            field.get(null) as? T
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "getStaticField failed: $className#$fieldName,$t")
            null
        }
    }

    fun <T> getField(target: Any?, fieldName: String): T? {
        if (target == null) return null
        return try {
            val field = findField(target.javaClass, fieldName) ?: return null
            if (Modifier.isStatic(field.modifiers)) return null
            field.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            field.get(target) as? T
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "getField failed: ${target.javaClass.name}#$fieldName,$t")
            null
        }
    }

    /**
     * Returns true only after the set succeeded. A value of the wrong type makes set throw, and
     * that is reported as false.
     */
    fun setStaticField(className: String, fieldName: String, value: Any?): Boolean {
        val clazz = loadClass(className) ?: return false
        return try {
            val field = findField(clazz, fieldName) ?: return false
            if (!Modifier.isStatic(field.modifiers)) return false
            field.isAccessible = true
            field.set(null, value)
            true
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "setStaticField failed: $className#$fieldName,$t")
            false
        }
    }

    fun setField(target: Any?, fieldName: String, value: Any?): Boolean {
        if (target == null) return false
        return try {
            val field = findField(target.javaClass, fieldName) ?: return false
            if (Modifier.isStatic(field.modifiers)) return false
            field.isAccessible = true
            field.set(target, value)
            true
        } catch (t: Throwable) {
            GMLogUtils.w(TAG, "setField failed: ${target.javaClass.name}#$fieldName,$t")
            false
        }
    }

    /**
     * Constructors whose arity or types can't accept args get no score and drop out; the lowest
     * total wins.
     */
    private fun findConstructor(clazz: Class<*>, args: Array<out Any?>): Constructor<*>? {
        return clazz.declaredConstructors.mapNotNull { constructor ->
            matchParameterScore(constructor.parameterTypes, args)?.let { score ->
                constructor to score
            }
        }.minByOrNull { it.second }?.first
    }

    /**
     * requireStatic true keeps only static methods, false only instance ones, and null accepts
     * both.
     */
    private fun findMethod(
        clazz: Class<*>,
        methodName: String,
        args: Array<out Any?>,
        requireStatic: Boolean? = null,
    ): Method? {
        // On equal scores minByOrNull keeps the first candidate. The first is the most-derived
        // declaration, because collectMethods adds a class's own methods before its interfaces and
        // superclass. The JVM gives declared methods in no fixed order, so ties within one class
        // are not predictable.
        return collectMethods(clazz)
            .asSequence()
            .filter { it.name == methodName }
            .filter { method ->
                when (requireStatic) {
                    true -> Modifier.isStatic(method.modifiers)
                    false -> !Modifier.isStatic(method.modifiers)
                    null -> true
                }
            }
            .mapNotNull { method ->
                method.parameterTypes.let { parameterTypes ->
                    matchParameterScore(parameterTypes, args)?.let { score -> method to score }
                }
            }
            .minByOrNull { it.second }
            ?.first
    }

    /**
     * Walks the class, then its interfaces depth-first, then its superclass. The visited set stops
     * an interface shared through several paths from adding its methods twice.
     */
    private fun collectMethods(clazz: Class<*>): List<Method> {
        val result = arrayListOf<Method>()
        val visited = hashSetOf<Class<*>>()

        fun visit(current: Class<*>?) {
            if (current == null || !visited.add(current)) return
            result += current.declaredMethods
            current.interfaces.forEach { visit(it) }
            visit(current.superclass)
        }

        visit(clazz)
        return result
    }

    /**
     * Returns the first match from the most-derived class upward, so a field hidden by a subclass
     * field of the same name is never reached.
     */
    private fun findField(clazz: Class<*>?, fieldName: String): Field? {
        var cursor = clazz
        while (cursor != null) {
            try {
                return cursor.getDeclaredField(fieldName)
            } catch (ignored: NoSuchFieldException) {
            }
            cursor = cursor.superclass
        }
        return null
    }

    private fun <T> callKotlinSingleton(clazz: Class<*>, methodName: String, args: Array<out Any?>): T? {
        // INSTANCE is tried before Companion. For a companion, the method is then looked up on the
        // companion object's own class.
        val instance = getKotlinSingletonInstance(clazz) ?: return null
        return call(instance, methodName, *args)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> callKotlinSingletonResult(
        clazz: Class<*>,
        className: String,
        methodName: String,
        args: Array<out Any?>,
    ): Result<T>? {
        // A null return tells callStaticResult that no singleton exists, so it reports
        // NoSuchMethodException itself. A non-null failure means a singleton was found but its
        // call failed.
        val instance = getKotlinSingletonInstance(clazz) ?: return null
        return try {
            val method = findMethod(instance.javaClass, methodName, args, requireStatic = false)
                ?: return Result.failure(NoSuchMethodException("$className#$methodName"))
            method.isAccessible = true
            Result.success(method.invoke(instance, *args) as T)
        } catch (e: InvocationTargetException) {
            Result.failure(e.targetException ?: e)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    private fun getKotlinSingletonInstance(clazz: Class<*>): Any? {
        // Kotlin compiles an object declaration to a static INSTANCE field and a companion object
        // to a static field named Companion in the outer class.
        return getStaticObjectField(clazz, "INSTANCE")
            ?: getStaticObjectField(clazz, "Companion")
    }

    private fun getStaticObjectField(clazz: Class<*>, fieldName: String): Any? {
        // Unlike the public accessors, failures here are swallowed without logging, because a
        // missing field is the expected case for ordinary classes.
        return try {
            val field = findField(clazz, fieldName) ?: return null
            if (!Modifier.isStatic(field.modifiers)) return null
            field.isAccessible = true
            field.get(null)
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * 参数名调用采用“安全反射”策略（得分越低越优）：
     * 1. 参数个数不同直接失败；
     * 2. 参数类型完全一致得分为 0（最优）；
     * 3. 参数类型可赋值时按继承/接口距离择优；
     * 4. 显式实参存在时，null 仅允许用于非基础类型参数。
     */
    internal fun matchParameterScore(parameterTypes: Array<Class<*>>, args: Array<out Any?>): Int? {
        // Scores add up across parameters. For example, parameters (String, long) with arguments
        // ("a", 5): String equals String gives 0, and Integer is widened to long for 20, so the
        // total is 20. With arguments ("a", null) the match fails, because null cannot fill a
        // primitive.
        if (parameterTypes.size != args.size) return null
        var score = 0
        parameterTypes.forEachIndexed { index, parameterType ->
            score += singleParameterScore(parameterType, args[index]) ?: return null
        }
        return score
    }

    private fun singleParameterScore(parameterType: Class<*>, arg: Any?): Int? {
        if (arg == null) {
            // Null fits any reference parameter but costs 100, more than the 20 for widening and
            // usually more than any supertype step. If two overloads take different reference
            // types and the argument is null, both score 100 and the first one collected wins.
            return if (parameterType.isPrimitive) null else 100
        }
        // Boxing both sides lets an Integer argument count as an exact match for an int parameter.
        val argType = wrapPrimitive(arg.javaClass)
        val param = wrapPrimitive(parameterType)
        if (param == argType) {
            return 0
        }
        if (param.isAssignableFrom(argType)) {
            // The +1 keeps any supertype match ranked below an exact match. String to Object is
            // one superclass step, so it scores 2, while String to String scores 0.
            return typeDistance(argType, param) + 1
        }
        if (parameterType.isPrimitive && canPrimitiveWiden(parameterType, argType)) {
            // Method.invoke unboxes the argument and applies widening itself, so an Integer passed
            // for a long parameter is accepted at call time.
            return 20
        }
        return null
    }

    /**
     * A breadth-first search over superclass and interface links returns the fewest steps. It is
     * only called after isAssignableFrom succeeds. Assignments the walk can't follow still fall to
     * 50; for example, String[] is assignable to Object[], but the superclass of String[] is
     * Object.
     */
    private fun typeDistance(from: Class<*>, to: Class<*>): Int {
        if (from == to) return 0
        val queue = ArrayDeque<Pair<Class<*>, Int>>()
        val visited = hashSetOf<Class<*>>()
        queue.add(from to 0)

        while (queue.isNotEmpty()) {
            val (current, distance) = queue.removeFirst()
            if (!visited.add(current)) continue
            if (current == to) return distance
            current.superclass?.let { queue.add(it to distance + 1) }
            current.interfaces.forEach { queue.add(it to distance + 1) }
        }
        return 50
    }

    private fun canPrimitiveWiden(primitiveParameterType: Class<*>, wrappedArgType: Class<*>): Boolean {
        // Returns false when the argument type is not a box type. Boolean has no branch, so it
        // never widens.
        val primitiveArgType = unwrapPrimitive(wrappedArgType) ?: return false
        return when (primitiveArgType) {
            Byte::class.javaPrimitiveType ->
                primitiveParameterType in arrayOf<Class<*>?>(
                    Short::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                )
            Short::class.javaPrimitiveType ->
                primitiveParameterType in arrayOf<Class<*>?>(
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                )
            Char::class.javaPrimitiveType ->
                primitiveParameterType in arrayOf<Class<*>?>(
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                )
            Int::class.javaPrimitiveType ->
                primitiveParameterType in arrayOf<Class<*>?>(
                    Long::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                )
            Long::class.javaPrimitiveType ->
                primitiveParameterType in arrayOf<Class<*>?>(
                    Float::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                )
            Float::class.javaPrimitiveType ->
                primitiveParameterType == Double::class.javaPrimitiveType
            else -> false
        }
    }

    /**
     * Void.TYPE maps to Void, so any primitive type passed in comes back as its box class; other
     * types are returned unchanged.
     */
    private fun wrapPrimitive(type: Class<*>): Class<*> {
        return when (type) {
            java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
            java.lang.Byte.TYPE -> java.lang.Byte::class.java
            java.lang.Short.TYPE -> java.lang.Short::class.java
            java.lang.Integer.TYPE -> java.lang.Integer::class.java
            java.lang.Long.TYPE -> java.lang.Long::class.java
            java.lang.Float.TYPE -> java.lang.Float::class.java
            java.lang.Double.TYPE -> java.lang.Double::class.java
            java.lang.Character.TYPE -> java.lang.Character::class.java
            java.lang.Void.TYPE -> java.lang.Void::class.java
            else -> type
        }
    }

    private fun unwrapPrimitive(type: Class<*>): Class<*>? {
        return when (type) {
            java.lang.Boolean::class.java -> java.lang.Boolean.TYPE
            java.lang.Byte::class.java -> java.lang.Byte.TYPE
            java.lang.Short::class.java -> java.lang.Short.TYPE
            java.lang.Integer::class.java -> java.lang.Integer.TYPE
            java.lang.Long::class.java -> java.lang.Long.TYPE
            java.lang.Float::class.java -> java.lang.Float.TYPE
            java.lang.Double::class.java -> java.lang.Double.TYPE
            java.lang.Character::class.java -> java.lang.Character.TYPE
            java.lang.Void::class.java -> java.lang.Void.TYPE
            else -> null
        }
    }

    /**
     * Data-class equality on both name and loader decides cache hits. A null loader is a valid key
     * value.
     */
    private data class ClassCacheKey(
        val className: String,
        val classLoader: ClassLoader?,
    )
}
