/*
 * Three gender values, with Unknown as the third choice beside Male and Female.
 */
package app.mrz;

public enum Gender {
    Male,
    Female,
    Unknown;
}
