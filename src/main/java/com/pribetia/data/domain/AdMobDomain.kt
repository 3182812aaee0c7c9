/*
 * An empty class with no fields, state or behaviour.
 */
package com.pribetia.data.domain

class AdMobDomain
