/*
 * Keeps one shared, mutable ad configuration reachable without a MyUser instance.
 */
package com.draroria.earnmore.utils

import com.draroria.earnmore.entity.AdConfigEntity

class MyUser {
     companion object {
         /**
          * Starts null, so readers must handle it being unset.
          */
         var adConfig: AdConfigEntity? = null
         private val user by lazy {
             MyUser()
         }
     }
}
