/*
 * Finds a walking route between two road locations on a grid of streets, which run along x at a
 * fixed z, and avenues, which run along z at a fixed x. A breadth-first search grows SearchNode
 * chains from the start road, adding the distance walked to each crossing. It prunes branches
 * costing more than 15 beyond the best cost found so far and collects nodes that reach the target
 * road. One collected node is picked at random and traced back through its parents into
 * RoadLocations with walking directions. The route list, target, best cost and node lists are
 * fields reset on each call to findRoute.
 */
package welrivex.man

import app.street.Avenue
import app.street.Road
import app.street.RoadLocation
import app.street.SearchNode
import app.street.Street
import app.street.WelriVex
import app.street.WalkerBase
import app.town.car.LaneArea
import core.Logger
import random.Random
import kotlin.math.abs

class StreetRouter(private val map: WelriVex) {
	private lateinit var route: ArrayList<RoadLocation>
	private lateinit var target: RoadLocation
	private var bestCost = 0f
	private val candidates = ArrayList<SearchNode>()
	private val frontier = ArrayList<SearchNode>()

	private fun buildRoute(from: RoadLocation, to: RoadLocation) {
		val fromRoad = from.road
		val toRoad = to.road
		// On one road the route is just the two points, with the start given the direction toward
		// the end: 2 for increasing x or 1 for decreasing x on a street, and 3 for increasing z or
		// 4 for decreasing z on an avenue.
		if (fromRoad === toRoad) {
			route.add(from)
			if (fromRoad is Street) {
				from.direction = if (to.positionX > from.positionX) 2 else 1
			}
			if (fromRoad is Avenue) {
				from.direction = if (to.positionZ < from.positionZ) 4 else 3
			}
			route.add(to)
			return
		}
		this.target = to
		this.candidates.clear()
		this.bestCost = Float.MAX_VALUE
		this.frontier.clear()
		val root = SearchNode(null)
		root.setRoad(from.road)
		if (from.road is Street) {
			root.setPosition(from.positionX)
			expand(root)
		} else if (from.road is Avenue) {
			root.setPosition(from.positionZ)
			expand(root)
		}
		// Each outer round expands exactly the nodes queued in the previous round, so the search
		// goes one road change deeper per round, for at most 100 rounds.
		var cyclesLeft = 100
		var loopsLeft = 100
		// Expand the search level by level, bounded to a fixed number of rounds
		while (frontier.size != 0) {
			var i = 0
			val count = frontier.size
			while (i < count) {
				val node = frontier.removeAt(0)
				expand(node)
				i++
			}
			loopsLeft--
			if (loopsLeft == 0) {
				Logger.log("ManStreetRouter.buildStreetRoute(), too many loops")
				break
			}
		}
		// With no candidate, nothing is added here.
		if (candidates.size == 0) {
			return
		}
		// Pick a random candidate and walk back through its parents to the start
		val index = (Random.nextFloat() * candidates.size).toInt()
		var node: SearchNode? = candidates[index]
		var child: SearchNode? = null
		var childLocation: RoadLocation? = null
		while (node != null) {
			val location = toRouteNode(node)
			if (child != null) {
				// Each leg's direction points toward the road it leads into: an avenue entered at
				// z 4 that leads to a street at z 9 gets 3.
				if (child.road() is Street && node.road() is Avenue) {
					val position = node.position()
					val street = child.road() as Street
					location.direction = if (position < street.z) 3 else 4
				} else if (child.road() is Avenue && node.road() is Street) {
					val position = node.position()
					val avenue = child.road() as Avenue
					location.direction = if (position < avenue.x) 2 else 1
					val street = node.road() as Street
					val streetZ = street.z
					if (child.road() === to.road) {
						checkNotNull(childLocation).direction = if (to.positionZ > streetZ) 3 else 4
					}
				}
			}
			// Prepending while walking from the candidate back to the root leaves the list in
			// start-to-end order.
			route.add(0, location)
			val parent = node.parent()
			cyclesLeft--
			if (cyclesLeft == 0) {
				Logger.log("too many cycles")
				break
			}
			child = node
			node = parent
			childLocation = location
		}
		val result = route
		// The root's location is swapped for the caller's start point, which keeps the computed
		// direction.
		val first = result.removeAt(0)
		from.direction = first.direction
		result.add(0, from)
		result.add(to)
	}

	private fun toRouteNode(node: SearchNode): RoadLocation {
		val location = RoadLocation()
		location.road = node.road()
		return location
	}

	private fun expand(node: SearchNode) {
		if (node.road() is Street) {
			val street = node.road() as Street
			if (target.road != null && target.road === street) {
				// Reaching the target road adds the remaining distance along it, from the entry
				// point to the target position.
				node.setCost(node.cost() + abs(node.position() - target.getPosition()))
				if (node.cost() > bestCost + 15f) {
					return
				}
				candidates.add(node)
				if (node.cost() < bestCost) {
					bestCost = node.cost()
				}
				return
			}
			val position = node.position()
			var i = 0
			val count = street.intersections.size
			while (i < count) {
				val intersection = street.intersections[i]
				val avenue = map.avenues[intersection.avenueIndex()]
				if (!isLooped(node.parent(), avenue)) {
					val crossing = avenue.crossingX(street.z)
					val next = SearchNode(node)
					next.setRoad(avenue)
					next.setCost(node.cost() + abs(crossing - position))
					next.setPosition(street.z)
					// A branch too expensive is skipped; the street's other intersections are still
					// expanded.
					if (next.cost() <= bestCost + 15f) {
						frontier.add(next)
					}
				}
				i++
			}
			return
		}
		if (node.road() is Avenue) {
			val avenue = node.road() as Avenue
			if (target.road != null && target.road === avenue) {
				node.setCost(node.cost() + abs(node.position() - target.getPosition()))
				if (node.cost() > bestCost + 15f) {
					return
				}
				if (node.cost() < bestCost) {
					bestCost = node.cost()
				}
				candidates.add(node)
				return
			}
			val position = node.position()
			var i = 0
			val count = avenue.intersections.size
			while (i < count) {
				val intersection = avenue.intersections[i]
				val street = map.streets[intersection.streetIndex()]
				// Streets that are LaneArea instances are never entered from an avenue.
				if (!(street is LaneArea) && !isLooped(node.parent(), street)) {
					val streetZ = street.z
					val next = SearchNode(node)
					next.setRoad(street)
					next.setCost(node.cost() + abs(streetZ - position))
					next.setPosition(avenue.x)
					if (next.cost() <= bestCost + 15f) {
						frontier.add(next)
					}
				}
				i++
			}
		}
	}

	fun findRoute(start: RoadLocation, finish: RoadLocation, res: ArrayList<RoadLocation>? = null): ArrayList<RoadLocation> {
		var from = start
		var to = finish
		val route = res ?: ArrayList<RoadLocation>()
		this.route = route
		route.clear()
		// An entrance start is replaced by a point on its street at the street's entry z; the entrance
		// itself is put back at the front afterward.
		if (from is WalkerBase) {
			val location = RoadLocation()
			location.road = (from.road as Street)
			location.positionX = from.positionX
			location.positionZ = (location.road as Street).entryZ()
			from = location
		}
		if (to is WalkerBase) {
			// The end point keeps only its road and x.
			val location = RoadLocation()
			location.road = (to.road as Street)
			location.positionX = (to).positionX
			to = location
		}
		buildRoute(from, to)
		if (start !== from) {
			route.add(0, start)
		}
		if (finish !== to) {
			route.add(finish)
		}
		return route
	}

	companion object LoopCheck {
		/**
		 * Walks up to 100 ancestors, so that a road already on the chain is not entered again.
		 */
		private fun isLooped(node: SearchNode?, road: Road): Boolean {
			var current: SearchNode? = node
			var cyclesLeft = 100
			while (current != null) {
				if (current.road() === road) {
					return true
				}
				current = current.parent()
				cyclesLeft--
				if (cyclesLeft == 0) {
					Logger.log("too many cycles")
					break
				}
			}
			return false
		}
	}
}
