/*
 * Groups the chairs around one table, whose name is also its display child's name. It counts the
 * chairs that have an occupant and makes every other seated man stand up when one starts drinking.
 */
package app.cafe

import welrivex.man.Man

class CafeTable(val name: String) {

    val chairs = ArrayList<CafeChairLocation>()

    val countOccupied: Int
        get() {
            var count = 0
            for (i in 0.until(chairs.size)) {
                val chair = chairs[i]
                if (chair.occupant == null) continue
                count++
            }
            return count
        }

    /**
     * Makes every other sitter stand up; empty chairs are skipped.
     */
    fun dismissOthers(drinker: Man) {
        for (i in 0 until chairs.size) {
            val chair = chairs[i]
            // Identity comparison, so only the drinker's own chair is skipped.
            if (chair.occupant === drinker) continue
            if (chair.occupant == null) continue
            chair.occupant!!.standUp()
        }
    }

}
