// Stand-in for the outside analytics library com.library.zomato.jumbo2 (not served by any registry): written from this project's callers.
package com.library.zomato.jumbo2.tables

import com.library.zomato.jumbo2.Jumbo

/**
 * A generic analytics event: a name, six vars and numbered extra vars (7 and up).
 */
class JEvent private constructor(
    val ename: String?,
    val vars: Map<Int, String>
) {

    /** The event as columns: "ename" and "var1", "var2", … for every var that was set. */
    fun toMap(): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        map["ename"] = ename
        vars.toSortedMap().forEach { (index, value) -> map["var$index"] = value }
        return map
    }

    class Builder internal constructor() {
        private var ename: String? = null
        private val vars = HashMap<Int, String>()

        fun withEname(ename: String): Builder = apply { this.ename = ename }
        fun withVar1(value: String): Builder = withExtraVar(1, value)
        fun withVar2(value: String): Builder = withExtraVar(2, value)
        fun withVar3(value: String): Builder = withExtraVar(3, value)
        fun withVar4(value: String): Builder = withExtraVar(4, value)
        fun withVar5(value: String): Builder = withExtraVar(5, value)
        fun withVar6(value: String): Builder = withExtraVar(6, value)

        /** Sets var number index; the named setters cover 1 to 6, this one any number. */
        fun withExtraVar(index: Int, value: String): Builder = apply { vars[index] = value }

        fun build(): JEvent = JEvent(ename, HashMap(vars))

        /** Builds the event and sends it. */
        fun sendToJumbo() {
            Jumbo.sendToJumbo(build())
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
