/*
 * Places the creature invisibly at path point 2, shifted +2 on Z, then queues an opening set of
 * SceneCommands followed by one repeating tour, all before super.onInit runs.
 */
package app.creature

import command.SceneCommand
import yo.lib.mp.gl.skeleton.SkeletonCreature

class IdleScene(owner: DogController?, creature: SkeletonCreature) : HomeWalkerActor(owner, creature) {

    override fun onInit() {
        val home = pathFinder.getPoint(2).toVector2()
        actor.worldX = home.x
        actor.worldZ = home.z + 2f
        spine.alpha = 0f
        spine.update(0f)
        commands.add(SceneCommand(4, 12, 0))
        commands.add(SceneCommand(4, 15, 0))
        commands.add(SceneCommand(5, 1000, 0))
        commands.add(SceneCommand(4, 8, 0))
        refillCommands()
        super.onInit()
    }

    /**
     * Appends one tour: type-4 moves through points 9, 12, 14, 15, 10, 11, 13, 20, 3 and 2, then
     * commands 7, a 2000 type-5 wait and 8.
     */
    override fun refillCommands() {
        commands.add(SceneCommand(4, 1, 9))
        commands.add(SceneCommand(4, 1, 12))
        commands.add(SceneCommand(4, 1, 14))
        commands.add(SceneCommand(4, 1, 15))
        commands.add(SceneCommand(4, 1, 10))
        commands.add(SceneCommand(4, 1, 11))
        commands.add(SceneCommand(4, 1, 13))
        commands.add(SceneCommand(4, 1, 20))
        commands.add(SceneCommand(4, 1, 3))
        commands.add(SceneCommand(4, 1, 2))
        commands.add(SceneCommand(4, 7, 0))
        commands.add(SceneCommand(5, 2000, 0))
        commands.add(SceneCommand(4, 8, 0))
    }
}
