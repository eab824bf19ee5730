/*
 * Declares the empty class DrawableUtil, which has no members.
 */
package com.galbero.util

class DrawableUtil
