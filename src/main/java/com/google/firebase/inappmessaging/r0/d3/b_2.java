package com.google.firebase.inappmessaging.r0.d3;

import javax.inject.Inject;

/**
 * Wall-clock epoch milliseconds; this jumps if the device clock is changed.
 */
public class b_2 implements a_2 {
   @Inject
   public b_2() {
   }

   @Override
   public long a() {
      return System.currentTimeMillis();
   }
}
