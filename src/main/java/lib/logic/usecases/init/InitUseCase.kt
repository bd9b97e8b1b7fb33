/*
 * Contract for a single startup step that callers run once before other work.
 */
package lib.logic.usecases.init

interface InitUseCase {
    fun init()
}
