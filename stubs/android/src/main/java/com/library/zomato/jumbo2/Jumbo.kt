// Stand-in for the outside analytics library com.library.zomato.jumbo2 (not served by any registry): written from this project's callers.
package com.library.zomato.jumbo2

import com.library.zomato.jumbo2.tables.JEvent

/**
 * Analytics sink. Events are kept in memory, in the order they were sent, and go nowhere else;
 * events reads them back.
 */
object Jumbo {

    /**
     * One recorded row: the table it was sent to and its columns.
     */
    data class Record(val tableName: String, val values: Map<String, Any?>)

    private const val JEVENT_TABLE = "jevent"

    var communicator: JumboAppCommunicator? = null
        private set

    private val records = ArrayList<Record>()

    /** Everything sent so far. */
    val events: List<Record>
        get() = synchronized(records) { records.toList() }

    fun initialize(communicator: JumboAppCommunicator) {
        this.communicator = communicator
    }

    fun sendToJumbo(event: JEvent) {
        record(Record(JEVENT_TABLE, event.toMap()))
    }

    fun sendToJumboWithObjectMap(tableName: String, map: HashMap<String, Any?>) {
        record(Record(tableName, HashMap(map)))
    }

    private fun record(record: Record) {
        synchronized(records) { records.add(record) }
    }
}
