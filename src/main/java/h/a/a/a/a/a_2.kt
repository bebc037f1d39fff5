@file:JvmName("a_2")

package h.a.a.a.a

import android.content.ComponentCallbacks
import h.a.b.c_2

/**
 * Components implementing c_2 supply their own a_2. All others fall back to the one from
 * h.a.b.d.a_2.a().
 */
fun a(componentCallbacks: ComponentCallbacks): h.a.b.a_2 {
    return if (componentCallbacks is c_2) componentCallbacks.a() else h.a.b.d.a_2.a().b()
}
