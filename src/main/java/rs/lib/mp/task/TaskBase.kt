package rs.lib.mp.task

/** The base of the tasks that run child tasks. */
open class TaskBase : CompositeTask()
