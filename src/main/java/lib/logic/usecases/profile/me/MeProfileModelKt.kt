/*
 * Swaps in the item wherever the structure key matches, keeping the order; an unmatched item is
 * not added.
 */
@file:JvmName("MeProfileModelKt")

package lib.logic.usecases.profile.me

fun MeProfileModel.merge(item: MultipleMeModel): MeProfileModel = this.copy(
    items = this.items.map { current ->
        if (current.structure.key == item.structure.key) {
            item
        } else {
            current
        }
    },
)
