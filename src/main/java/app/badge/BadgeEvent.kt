/*
 * An event of type "badge" that carries the badge it concerns.
 */
package app.badge

import rs.lib.mp.event.Event

class BadgeEvent(val badge: Badge) : Event("badge")
