/*
 * Suspending contract to load language options, update one, and save them, with results wrapped in
 * Data.
 */
package lib.logic.usecases.language

import lib.repos.models.Data

interface LanguagesUseCase {
    suspend fun getLanguages() : Data<List<LanguageModel>>
    suspend fun setLanguage(item: LanguageModel) : Data<List<LanguageModel>>
    suspend fun setLanguages() : Data<Unit>
}
