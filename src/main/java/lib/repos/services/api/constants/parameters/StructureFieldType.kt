/*
 * Enumerates five structure field type constants that carry no values.
 */
package lib.repos.services.api.constants.parameters

enum class StructureFieldType { int_, string, option, option_g, set }
