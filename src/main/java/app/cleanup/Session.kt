package app.cleanup

/** A batch of items worked through together; finishedCount() tells how many are done. */
class Session(val items: List<Item>) {

    class Item {
        var finished = false
    }

    fun finishedCount(): Int = items.count { it.finished }
}
