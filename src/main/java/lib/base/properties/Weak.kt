/*
 * Property delegate that holds its value through a weak reference, so reads return null once the
 * object is collected; assigning null drops the reference.
 */
package lib.base.properties

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Weak<T : Any>(obj: T? = null) : ReadWriteProperty<Any?, T?> {
    private var wref: WeakReference<T?>? = if (obj == null) null else WeakReference<T?>(obj)

    public override fun getValue(thisRef: Any?, property: KProperty<*>): T? = wref?.get()

    public override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        wref = if (value == null) null else WeakReference(value)
    }
}

fun <T : Any> weak(obj: T? = null): Weak<T> = Weak(obj)
