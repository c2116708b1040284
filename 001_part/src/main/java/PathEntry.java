public final class PathEntry
{
  public String first;
  public String second;

  /**
   * Holds both strings as given; either may be null.
   */
  public PathEntry(String first, String second)
  {
    this.first = first;
    this.second = second;
  }
}
