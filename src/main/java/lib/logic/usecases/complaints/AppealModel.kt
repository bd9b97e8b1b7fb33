package lib.logic.usecases.complaints

data class AppealModel(val id: Int, val title: String)
