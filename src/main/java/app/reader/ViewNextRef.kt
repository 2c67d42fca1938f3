/*
 * Turns one view's suspending next into a function object that takes a single Continuation and
 * reports its name and JVM signature for reflection; the suppressions allow the invisible-member
 * access this needs.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.reader

import reader.ReaderViewImpl

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ViewNextRef(
    receiver: ReaderViewImpl
) : FunctionReferenceImpl(1, receiver, ReaderViewImpl::class.java, "next", "next(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0),
    Function1<Continuation<Unit?>, Any?>,
    SuspendFunction {
    /**
     * Returns next's result directly, or COROUTINE_SUSPENDED if it suspends, in which case p1 is
     * resumed later.
     */
    override fun invoke(p1: Continuation<Unit?>): Any? {
        // Runs the suspend function with the given continuation
        return ((receiver as ReaderViewImpl)::next).startCoroutineUninterceptedOrReturn(p1)
    }
}
