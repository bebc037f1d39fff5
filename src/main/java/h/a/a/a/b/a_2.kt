@file:JvmName("a_2")

package h.a.a.a.b

import android.app.Application
import android.content.Context
import h.a.b.b_2
import h.a.b.e.d_2

/**
 * Registers the context as a Single for Context, and also for Application when it is one, so both
 * types resolve to the same object. Returns the same container.
 */
fun a(container: b_2, context: Context): b_2 {
    if (b_2.c.b().a(h.a.b.g.b_2.INFO)) {
        b_2.c.b().c("[init] declare Android Context")
    }
    val registry = container.b().b().b()
    val definition = h.a.b.e.b_2<Context>(null, null, Context::class)
    definition.a { _: h.a.b.l.a_2, _: h.a.b.i.a_2 -> context }
    definition.a(d_2.Single)
    registry.a(definition)
    if (context is Application) {
        val registry2 = container.b().b().b()
        val definition2 = h.a.b.e.b_2<Application>(null, null, Application::class)
        definition2.a { _: h.a.b.l.a_2, _: h.a.b.i.a_2 -> context }
        definition2.a(d_2.Single)
        registry2.a(definition2)
    }
    return container
}
