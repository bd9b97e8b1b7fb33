/*
 * App visibility states: no activity seen yet, all stopped, or some started.
 */
package lib.logic.managers.lifecycle

enum class AppLifecycleStateModel { None, Minimized, Active }
