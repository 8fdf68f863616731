package style

/** The look a header gives its buttons. */
class ButtonStyle
