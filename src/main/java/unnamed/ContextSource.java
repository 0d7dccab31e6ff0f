/*
 * Abstract source of an Android Context, plus an optional value provider yielding boxed service
 * records that may be null.
 */
package unnamed;

import android.content.Context;

import javax.annotation.Nullable;

public abstract class ContextSource{
  public abstract Context getContext();
  @Nullable
  public abstract ResultProvider<ResultBox<ServiceRecord>> getValueProvider();
}
