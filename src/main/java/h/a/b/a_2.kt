package h.a.b

class a_2 {
    private val a = h.a.b.k.c_2()
    private val b: h.a.b.l.a_2

    init {
        h.a.b.k.b_2()
        // The root scope, with id "-Root-", is created once per instance and returned by b().
        b = h.a.b.l.a_2("-Root-", true, this)
    }

    fun a() {
        b.a()
    }

    fun b(): h.a.b.l.a_2 {
        return b
    }

    fun c(): h.a.b.k.c_2 {
        return a
    }
}
