/*
 * Callback reporting a new active transform, whose data may be null.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.TransformData

interface OnActiveTransformChangedListener {
  fun onActiveTransformChanged(transformData: TransformData?)
}
