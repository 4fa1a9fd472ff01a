/*
 * Builds a fresh ApiNet each time it is invoked.
 */
package com.draroria.earnmore.utils

internal object ApiNetInstanceFactory : () -> ApiNet {
    override fun invoke(): ApiNet {
        return ApiNet()
    }

}
