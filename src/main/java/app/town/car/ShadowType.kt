package app.town.car

/** The shadow a vehicle casts on the road: none, or a car's (its "shadow" part shows). */
enum class ShadowType {
    /**
     * NONE hides the "shadow" part on every colour update. Only CAR shows it.
     */
    NONE,
    CAR
}
