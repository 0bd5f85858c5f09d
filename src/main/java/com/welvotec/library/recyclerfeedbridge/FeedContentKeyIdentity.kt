/*
 * Wraps feed content so that two keys are equal only when they hold the very same object, with a
 * hash code that matches this reference equality.
 */
package com.welvotec.library.recyclerfeedbridge

class FeedContentKeyIdentity<FeedContentType>(val content: FeedContentType)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true
        if (javaClass != other?.javaClass)
            return false
        val feedContentIdentity = other as FeedContentKeyIdentity<*>
        return content === feedContentIdentity.content
    }

    override fun hashCode(): Int
    {
        // Two keys that both wrap null are equal and both hash to 0.
        return if (content != null)
            System.identityHashCode(content)
        else
            0
    }
}
