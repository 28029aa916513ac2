/*
 * Growable stack of ints on an array that starts with 16 slots and doubles when full; clear only
 * resets the size.
 */
package TorteBex;

class IntStack
{
  private static final int INITIAL_CAPACITY = 16;
  private int[] items;
  private int capacity;
  private int size;
  
  public IntStack()
  {
    this.items = new int[INITIAL_CAPACITY];
    this.capacity = INITIAL_CAPACITY;
    this.size = 0;
  }
  
  public void clear() {
    this.size = 0;
  }
  
  public void push(int value) {
    this.items[(this.size++)] = value;
    // The push that fills the array doubles it, so the 16th push gives 32 slots and a slot is
    // always free for the next push.
    if (this.size == this.capacity) {
      this.capacity *= 2;
      int[] tempArray = new int[this.capacity];
      System.arraycopy(this.items, 0, tempArray, 0, this.size);
      this.items = tempArray;
    }
  }
  
  /**
   * There is no bounds check: on an empty stack, pop and peek throw
   * ArrayIndexOutOfBoundsException.
   */
  public int pop() {
    return this.items[(--this.size)];
  }
  
  public int peek() {
    return this.items[(this.size - 1)];
  }
  
  public int size() {
    return this.size;
  }
}
