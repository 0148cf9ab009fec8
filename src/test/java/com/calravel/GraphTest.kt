/*
 * Finds each activity in the manifest whose class chain has a class named with the Hilt_ prefix
 * and builds it unstarted with Robolectric. It then calls that class's inject method by reflection
 * and checks that every @Inject field, from the activity up to Activity, is non-null. The screens
 * found must include the three named ones. The fields checked must number at least one per screen.
 */
package com.calravel

import android.app.Activity
import android.content.pm.PackageManager
import javax.inject.Inject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The Hilt graph: every @AndroidEntryPoint screen of the manifest gets its injected fields from the app's component. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class GraphTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun everyEntryPointScreenIsInjected() {
        val app = RuntimeEnvironment.getApplication()
        // each screen with a Hilt base: its own, or BaseActivity's
        val screens = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .map { Class.forName(it.name) as Class<Activity> }
            .associateWith { type -> generateSequence<Class<*>>(type) { it.superclass }.firstOrNull { it.simpleName.startsWith("Hilt_") } }
            .filterValues { it != null }
        assertTrue(screens.keys.map { it.simpleName }.containsAll(listOf("InitialActivity", "MainActivity", "RegistrationActivity")))
        val injected = mutableListOf<String>()
        for ((type, hilt) in screens) {
            val activity = Robolectric.buildActivity(type).get()
            // what the Hilt base does once the activity has its context
            hilt!!.getDeclaredMethod("inject").apply { isAccessible = true }.invoke(activity)
            // Walks the superclasses below Activity, so fields injected into shared bases such as
            // BaseActivity are checked too.
            generateSequence<Class<*>>(type) { it.superclass }.takeWhile { it != Activity::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { it.isAnnotationPresent(Inject::class.java) }
                .forEach { field ->
                    field.isAccessible = true
                    assertNotNull("${type.simpleName}.${field.name}", field.get(activity))
                    injected += "${type.simpleName}.${field.name}"
                }
        }
        // Screens without @Inject fields are allowed, as long as the total reaches one field per
        // screen.
        assertTrue(injected.toString(), injected.size >= screens.size)
    }
}
