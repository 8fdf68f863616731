package res

/** The view animations among the program's Android resources. */
object AnimRes {
    @JvmField
    val fadeIn = R.anim.fade_in

    @JvmField
    val fadeOut = R.anim.fade_out
}
