/*
 * Groups the seven buildings of the first street line into one landscape part. Each building is
 * created with its own name and rotation 225, kept in a public property and added as a child in
 * init.
 */
package app.evnorex

import yo.lib.mp.gl.landscape.core.LandscapePart

class FirstLineStreet : LandscapePart() {
    val shopHouse = ShopHouse("first_line_house_1", 225f)
    val apartmentHouse = ApartmentHouse("first_line_house_2", 225f)
    val cafeHouse = CafeHouse("first_line_house_3", 225f)
    val houseFour = HouseFour("first_line_house_4", 225f)
    val houseFive = HouseFive("first_line_house_5", 225f)
    val houseSix = HouseSix("first_line_house_6", 225f)
    val houseSeven = HouseSeven("first_line_house_7", 225f)

    /**
     * The add calls attach the children in declaration order.
     */
    init {
        add(shopHouse)
        add(apartmentHouse)
        add(cafeHouse)
        add(houseFour)
        add(houseFive)
        add(houseSix)
        add(houseSeven)
    }

    companion object
}
