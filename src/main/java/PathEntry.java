public final class PathEntry
{
  public String path;
  public String name;

  /**
   * Holds both strings as given; either may be null.
   */
  public PathEntry(String first, String second)
  {
    this.path = first;
    this.name = second;
  }
}
