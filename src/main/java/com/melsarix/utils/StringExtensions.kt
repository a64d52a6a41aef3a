package com.melsarix.utils

fun String.capitalizeWords(): String = split(" ").joinToString(" ") {
  it.toLowerCase().capitalize()
}
