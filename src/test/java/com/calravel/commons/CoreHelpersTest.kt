/*
 * Exercises a set of small helpers under Robolectric: Either and Funx optional and match chains,
 * Try's success and failure cases, Traversing over nested maps with errors that name their path,
 * cause search in exception chains, Rational arithmetic, color formatting, typed SimplePreferences
 * and AsyncTaskWrapper. Each test builds its own inputs. The preferences and async tests also
 * depend on the Robolectric application and its main looper. The async test has to pump the main
 * looper itself, polling until both listener results have arrived or five seconds pass.
 */
package com.calravel.commons

import android.content.Context
import android.graphics.Color
import android.os.Looper
import com.calravel.commons.android.app.AsyncTaskWrapper
import com.calravel.commons.android.app.RequestException
import com.calravel.commons.android.app.RequestListener
import com.calravel.commons.android.app.SimplePreferences
import com.calravel.commons.funx.Either
import com.calravel.commons.funx.Funx
import com.calravel.commons.gson.traversing.Traversing
import com.calravel.commons.lang.Exceptions
import com.calravel.commons.lang.Rational
import com.calravel.commons.visual.Colors
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreHelpersTest {

    @Test fun eitherAndFunx() {
        val right: Either<String, Int> = Either.right(2)
        // map on a right applies the function, so 2 becomes 3; the assertion relies on Either
        // equality comparing the held value and side.
        assertEquals(Either.right<String, Int>(3), right.map { it + 1 })
        val left: Either<String, Int> = Either.left("code")
        // map on a left skips the function and keeps it a left, so the held "code" is still
        // readable.
        assertTrue(left.map { it + 1 }.isLeft)
        assertEquals("code", left.left)

        // Trace: " x " trims to "x", passes filterNot because it is not empty, and uppercases to
        // "X"; orNull then unwraps it.
        assertEquals("X", Funx.optional(" x ").map { it.trim() }.filterNot(String::isEmpty).map { it.uppercase() }.orNull())
        // The empty string is filtered out, so the Java Optional from toJava is empty.
        assertFalse(Funx.optional("").filterNot(String::isEmpty).toJava().isPresent)
        // match yields only when the value is of the checked class: "four" is a String, so the
        // yield gives its length, 4.
        assertEquals(4, Funx.match<Any>("four").`is`(String::class.java).yield { (it as String).length }.toJavaOptional().get())
        // An Int checked against String yields nothing, so the optional is empty.
        assertFalse(Funx.match<Any>(4).`is`(String::class.java).yield { it }.toJavaOptional().isPresent)
    }

    @Test fun tryKeepsValueOrException() {
        // Try.of wraps a block that returns a value; Try.run below wraps a block that throws.
        val ok = com.calravel.commons.func.trycatch.Try.of { "value" }
        assertTrue(ok.isSuccess)
        assertEquals("value", ok.get())
        val failed = com.calravel.commons.func.trycatch.Try.run { throw IOException("offline") }
        assertTrue(failed.isFailure)
        assertEquals("offline", failed.exception!!.message)
        // get on a failure throws NoSuchElementException rather than the stored IOException;
        // runCatching captures it for the check.
        assertTrue(runCatching { failed.get() }.exceptionOrNull() is NoSuchElementException)
    }

    @Test fun traversingReportsThePathThatFails() {
        // Plain Kotlin maps and lists form the tree, and Traversing walks it key by key.
        val tree = mapOf("attributes" to mapOf("title" to "Show", "audience" to listOf(mapOf("scope" to "national"))))
        val attrs = Traversing.of(tree).get("attributes")
        assertEquals("Show", attrs.get("title").asString().get())
        // asList hands back the raw list, so its first element is wrapped again with Traversing.of
        // to keep walking.
        assertEquals("national", Traversing.of(attrs.get("audience").asList().get()!![0]).get("scope").asString().get())
        // A missing key gives a failed result whose message carries the full path from the root,
        // here /attributes/slug.
        assertTrue(attrs.get("slug").asString().exception!!.message!!.contains("/attributes/slug"))
        // Asking for the wrong type gives a failed result holding a ClassCastException instead of
        // throwing.
        assertTrue(attrs.get("title").asList().exception is ClassCastException)
    }

    @Test fun causesRationalsAndColors() {
        val io = IOException("down")
        // findCause walks two levels down the cause chain and returns the very same instance.
        assertSame(io, Exceptions.findCause(RuntimeException(IllegalStateException(io)), IOException::class.java))
        assertNull(Exceptions.findCause(RuntimeException("x"), IOException::class.java))

        val tab = Rational(1080, 3)
        // 1080 / 3 is exactly 360.
        assertEquals(360, tab.toInt())
        // Trace: 360 × 8 = 2880, and 2880 / 720 = 4.0.
        assertEquals(4.0, tab.multiply(8).divide(720).toDouble(), 1e-9)

        assertEquals("#ff8000", Colors.toHex(Color.rgb(255, 128, 0)))
        // Alpha 128 becomes 128 / 255 ≈ 0.502, written with three decimals.
        assertEquals("rgba(255, 128, 0, 0.502)", Colors.toCssRgbaExpression(Color.argb(128, 255, 128, 0)))
    }

    /**
     * Declares three typed preferences with defaults (count 7, stamp -1, name "none") in a
     * preferences file named test-prefs.
     */
    private class Prefs(context: Context) : SimplePreferences(context, "test-prefs") {
        val count = pref("count", Int::class.javaObjectType, 7)
        val stamp = prefLong("stamp", -1)
        val name = prefString("name", "none")
    }

    @Test fun preferencesKeepTypedValues() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = Prefs(context)
        assertEquals(7, prefs.count.get())
        assertEquals(-1L, prefs.stamp.get())
        prefs.count.set(3)
        prefs.stamp.set(42L)
        prefs.name.set("folk")
        // A fresh instance reads what the first one wrote, so the values live in the shared
        // preferences store and not in the object.
        val again = Prefs(context)
        assertEquals(3, again.count.get())
        assertEquals(42L, again.stamp.get())
        assertEquals("folk", again.name.get())
        // a value of another type under the key reads as the default
        again.prefs.edit().putString("count", "three").commit()
        // The string written by the synchronous commit just above is what this read finds.
        assertEquals(7, again.count.get())
    }

    interface Work {
        fun twice(n: Int): Int
        fun fail(): String
    }

    @Test fun asyncWrapperDeliversOnTheMainThread() {
        val worker = object : Work {
            override fun twice(n: Int) = n * 2
            override fun fail(): String = throw IOException("offline")
        }
        val results = mutableListOf<Any>()
        val listener = object : RequestListener<Any> {
            override fun onRequestSuccess(result: Any) { results += result }
            override fun onRequestFailure(exception: RequestException) { results += exception.cause!! }
        }
        // request(listener) returns a Work proxy, and the result of each call goes to the
        // listener.
        val async = AsyncTaskWrapper(Work::class.java, worker)
        // The proxy call itself returns 0 at once; the real result, 42, reaches the listener
        // later.
        assertEquals(0, async.request(listener).twice(21))
        // The IOException thrown in fail arrives wrapped in a RequestException, and the listener
        // stores its cause.
        async.request(listener).fail()
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)
        // Idles the main looper each turn so that callbacks posted there run. The two results may
        // come in either order, so they are later looked up by type.
        while (results.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(42, results.first { it is Int })
        assertEquals("offline", (results.first { it is IOException } as IOException).message)
    }
}
