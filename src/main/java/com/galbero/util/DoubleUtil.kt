/*
 * Extension helpers on Double that find the place of a value's leading significant digit, move a
 * digit index through a formatted string, and do arithmetic by converting both operands to
 * BigDecimal and back. getUISelectDigit builds on getDefaultSelectDigit.
 */
package com.galbero.util

import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.abs

/**
 * 获取默认选位
 */
fun Double.getDefaultSelectDigit(): Int {
    // Returns the power of ten of the leading digit. For 123.4 this is integerLength 3 minus 1,
    // giving 2. For 0.005 the scan starts at index 2, after "0.", and steps down once per zero, so
    // it ends at -3.
    val value = abs(this)
    return if (value == 0.0) {
        0
    } else if (value >= 1) {
        integerLength() - 1
    } else {
        var digitIndex = -1
        value.toBigDecimal().toPlainString().apply {
            for (i in 2 until this.length) {
                if (this[i] == '0') {
                    digitIndex -= 1
                } else {
                    break
                }
            }
        }
        digitIndex
    }
}

/**
 * 根据起始默认选位计算UI选位位置
 */
fun Double.getUISelectDigit(formatStr: String, selectDigit: Int): Int {
    // A positive dif moves the index left and a negative one moves it right. Only characters
    // '0'..'9' count as steps, so separators are passed over. For example, in "12.34" with digit 3
    // and dif 1, the '.' is skipped and the result is 1.
    val dif = selectDigit - getDefaultSelectDigit()
    var digit = formatStr.getFirstNonZeroDigit(false)
    if (dif > 0) {
        var i = 0
        for (j in digit - 1 downTo 0) {
            if (i == dif) {
                break
            } else {
                if (formatStr[j] in '0'..'9') {
                    i++
                }
                digit--
            }
        }
        // If the string runs out, the remaining steps are still applied, so the index can go below
        // 0.
        if (i != dif) {
            digit -= (dif - i)
        }
    } else if (dif < 0) {
        val absDif = abs(dif)
        var i = 0
        for (j in digit + 1 until formatStr.length) {
            if (i == absDif) {
                break
            } else {
                if (formatStr[j] in '0'..'9') {
                    i++
                }
                digit++
            }
        }
        // The same rule applies at the right end, so the index can pass formatStr.length.
        if (i != absDif) {
            digit += (absDif - i)
        }
    }
    return digit
}

/**
 * 获取整数位数
 */
fun Double.integerLength(): Int {
    // toInt truncates toward zero, so 0.7 gives 1 (from "0") and -45.9 gives 2.
    return abs(this.toInt()).toString().length
}

/**
 * this + other
 */
infix fun Double.plusByBigDecimal(other: Double): Double {
    // toBigDecimal goes through the Double's decimal string, so 0.1 plus 0.2 gives 0.3 exactly.
    return this.toBigDecimal().plus(other.toBigDecimal()).toDouble()
}

/**
 * this - other
 */
infix fun Double.minusByBigDecimal(other: Double): Double {
    return this.toBigDecimal().minus(other.toBigDecimal()).toDouble()
}

/**
 * this * other
 */
infix fun Double.multiplyByBigDecimal(other: Double): Double {
    return this.toBigDecimal().multiply(other.toBigDecimal()).toDouble()
}

/**
 * this / other
 */
infix fun Double.divideByBigDecimal(other: Double): Double {
    // Throws ArithmeticException on a zero divisor; a non-terminating quotient like 1.0 / 3.0 is
    // rounded to 34 digits, past a Double's precision.
    return this.toBigDecimal().divide(other.toBigDecimal(), MathContext.DECIMAL128).toDouble()
}

/**
 * this % other
 */
infix fun Double.remainderByBigDecimal(other: Double): Double {
    // The result takes the sign of the dividend, and a zero divisor throws ArithmeticException.
    return this.toBigDecimal().rem(other.toBigDecimal()).toDouble()
}

/**
 * this.pow(n)
 */
infix fun Double.powByBigDecimal(n: Int): Double {
    // A negative n becomes a reciprocal rounded to 34 digits, so 2.0 with n = -2 gives 0.25. A
    // zero base with a negative n throws.
    return if (n < 0) {
        BigDecimal("1").divide(this.toBigDecimal().pow(-n), MathContext.DECIMAL128).toDouble()
    } else {
        this.toBigDecimal().pow(n).toDouble()
    }
}
