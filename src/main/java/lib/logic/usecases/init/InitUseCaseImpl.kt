/*
 * Loads the ThreeTenABP time-zone data through the Application, which must happen before zoned
 * date-time types are used.
 */
package lib.logic.usecases.init

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

class InitUseCaseImpl(
    private val app: Application
) : InitUseCase {

    override fun init() {
        AndroidThreeTen.init(app)
    }
}
