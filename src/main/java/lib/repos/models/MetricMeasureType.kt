/*
 * Two unit systems to choose from: metric or imperial.
 */
package lib.repos.models

enum class MetricMeasureType {
    Metrics, Imperial
}
