/*
 * Declares SearchRepository as an empty class with no constructor parameters or members.
 */
package com.pribetia.features.search.repository

class SearchRepository
