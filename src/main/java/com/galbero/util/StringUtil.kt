/*
 * Helpers for number strings, file and path names, device identifier strings and loose flag
 * parsing, each a standalone extension that scans the receiver and returns a new value without
 * keeping any state.
 */
package com.galbero.util

import java.util.regex.Pattern

//获取字符串第一个非零数字的位置
fun String.getFirstNonZeroDigit(isDesc:Boolean):Int{
    var returnIndex = 0
    var findNonZero = false
    this.length.let {
        for(i in 0 until it){
            if(this[i]  in '1'..'9'){
                findNonZero = true
                break
            }else{
                if(isDesc){
                    returnIndex--
                }else{
                    returnIndex++
                }
            }
        }
    }
    if(!findNonZero){
        val dotIndex = this.indexOf('.')
        if(dotIndex!=-1){
            return (dotIndex-1).coerceAtLeast(0)
        }else{
            return 0
        }
    }
    return returnIndex
}

/**
 * Cuts the string to at most length characters after the first splitSymbol, without rounding:
 * "3.14159" with '.' and 2 gives "3.14". It returns the string unchanged when length is 0 or less,
 * when splitSymbol is absent, or when the string is already short enough.
 */
fun String.keepDecimalDigit(splitSymbol:Char,length:Int):String{
    //length-->分隔符后保留几位
    if(length<=0){
        return this
    }
    var dotIndex = -1
    for((index,char) in this.withIndex()){
        if(char==splitSymbol){
            dotIndex = index
            break
        }
    }
    if(dotIndex==-1){
        return this
    }
    if(dotIndex+length+1>=this.length){
        return this
    }

    return this.substring(0, dotIndex+length+1)
}

/**
 * Returns the length of the leading run of ASCII digits: "12ab" gives 2, and an all-digit string
 * gives its full length.
 */
fun String.getFirstNonNumDigit():Int{
    var returnIndex = 0
    for(char in this){
        if(char !in '0'..'9'){
            break
        }
        returnIndex++
    }
    return returnIndex
}

// 扩展函数来替换字符串中的第n个字符
fun String.replaceNthCharacter(index: Int, replacementChar: Char): String {
    if (index < 0 || index >= this.length) {
        return this
    }
    val charArray = this.toCharArray()
    charArray[index] = replacementChar
    return String(charArray)
}

// 获取字符串中指定位置的字符
fun String.getCharacterAtPosition(position: Int): Char? {
    return if (position in 0 until this.length) this[position] else null
}

/**
 * Matching is exact and case-sensitive, so "on" and null both give false.
 */
fun String?.toBoolean(): Boolean {
  return this=="1"
          ||this=="ON"
          ||this=="INVERTED"
}

/**
 * 判断文件或文件夹的路径名是否合规
 *
 * @receiver
 * @return true: 不合规, false: 合规
 */
fun String.containInValid(): Boolean {
    // The slashes are not in the set below, so path separators pass, while a space or any Chinese
    // character in the range fails the name.
    if (this.contains("\uFFFD")) return true
    //中文
    val pattern = Pattern.compile("[\u4E00-\u9FA5]") // 汉字范围 \u4E00-\u9FA5 (中文)
    val matcher = pattern.matcher(this)
    if (matcher.find()) return true

    val invalidChars = setOf(':', '*', '?', '"', '<', '>', '|',' ','!','#','$','(',')','\uFFFD') // 定义非法字符
    for (char in invalidChars) {
        if (this.contains(char)) return true
    }
    return false

}

/**
 * 判断 IDN 是否是 DG5000
 *
 * @receiver
 * @return true: 是, false: 不是
 */
fun String.isDG5000():Boolean{
    // The prefix is checked case-sensitively and the suffix without regard to case.
    return this.startsWith("DG5") && this.uppercase().endsWith("PRO")
}

/**
 * 判断 IDN 是否是双通道 DG6000
 *
 * @receiver
 * @return true: 是, false: 不是
 */
fun String.isDG6000TwoChan():Boolean{
    return this.startsWith("DG6") && this.endsWith("2")
}

/**
 * 判断版本文件是否有效
 *
 * @receiver 版本文件名称
 * @return true: 是, false: 不是
 */
fun String.isDGValidGel():Boolean{
    return this.contains("DG5000ProUpdate_") || this.contains("DG6000Update_")
}


fun String.formatFilePath():String{
    // One pass replaces non-overlapping pairs, so "a///b" becomes "a//b".
    return if(this.contains("//")){
        this.replace("//","/")
    }else{
        this
    }
}

fun String.isArbFile():Boolean{
    // Matches these extensions anywhere in the name, while isTxtArbFile requires ".txt" at the
    // end.
    return this.contains(".arb") || this.contains(".txt") || this.contains(".csv")
}

fun String.isTxtArbFile() : Boolean{
    return this.endsWith(".txt")
}

fun Char.isNum():Boolean{
    return this in '0'..'9'
}
