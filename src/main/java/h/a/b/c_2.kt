package h.a.b

interface c_2 {

    /**
     * Every implementer shares the a_2 from h.a.b.d.a_2.a() unless it overrides this.
     */
    fun a(): a_2 {
        return h.a.b.d.a_2.a().b()
    }
}
