/*
 * Wraps any object as a handle whose equality and hash follow that object.
 */
package com.welvotec.library.recyclerviewcontroller

data class ViewHolderFactoryHandle(val viewHolderFactory: Any)
