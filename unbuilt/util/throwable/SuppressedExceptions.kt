/*
 * Routes adding and reading suppressed exceptions through the shared SuppressionMethods lookups,
 * so callers never touch the Throwable methods directly.
 */
package util.throwable

/**
 * Calls `Throwable.addSuppressed` and `Throwable.getSuppressed` through reflection when those methods are available.
 * Without them, adding does nothing and reading returns an empty list.
 */
internal open class SuppressedExceptions() {

  @Suppress("UNUSED_PARAMETER")
  constructor(variant: Int) : this()

  open fun addSuppressed(cause: Throwable, exception: Throwable) {
      SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
  }

  @Suppress("UNCHECKED_CAST")
  open fun getSuppressed(exception: Throwable): List<Throwable> {
      // A null result falls back to an empty list, so callers never see null.
      val result = SuppressionMethods.getSuppressedMethod?.invoke(exception) as Array<Throwable>?
      return result?.asList() ?: emptyList()
  }
}
