/*
 * Declares seven two-letter country codes as enum constants.
 */
package com.pribetia.data.enum

enum class Country {
      US
    , BR
    , ES
    , JP
    , FR
    , CA
    , AU
}
