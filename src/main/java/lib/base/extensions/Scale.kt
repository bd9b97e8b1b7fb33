/*
 * A closed set of image fitting modes, so a when over Scale can be exhaustive without an else
 * branch; only CircleBlur carries parameters.
 */
package lib.base.extensions

/**
 * How a loaded image is fitted or transformed (see getDefaultOptions); None leaves the request as
 * it is.
 */
sealed class Scale {
    object None : Scale()
    object Circle : Scale()
    object CenterCrop : Scale()
    object FitCenter : Scale()
    object CenterInside : Scale()

    /**
     * Blurred with [radius] on an image downsampled by [sampling], then cropped to a circle.
     */
    class CircleBlur(val radius: Int, val sampling: Int) : Scale()
}
