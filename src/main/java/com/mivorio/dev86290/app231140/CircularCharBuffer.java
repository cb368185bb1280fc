/*
 * Fixed-size ring of chars that keeps the most recent characters, with capacity rounded up to a
 * power of two so indices wrap with a mask instead of a modulo. head marks the first char and
 * count how many are stored. When the ring is full, addLast drops the oldest char and addFirst
 * overwrites the newest. endsWith compares the tail against a pattern, and toString copies the
 * contents out in order.
 */
package com.mivorio.dev86290.app231140;

import java.util.NoSuchElementException;

public final class CircularCharBuffer
{
  final char[] buffer;
  int count;
  int head;
  int mask;

  public CircularCharBuffer(int capacity)
  {
    // Capacities below 4 get 4. Otherwise, for example, 5 gives bits 4, which is smeared to 7, so
    // size 8, while 8 stays 8.
    int size = 4;
    if (capacity >= 4)
    {
      // round up to the next power of two
      int bits = capacity - 1;
      bits |= bits >>> 1;
      bits |= bits >>> 2;
      bits |= bits >>> 4;
      bits |= bits >>> 8;
      size = 1 + (bits | bits >>> 16);
    }
    this.buffer = new char[size];
    this.mask = this.buffer.length - 1;
  }

  public final void addFirst(char value)
  {
    // Stepping back from head wraps, for example from 0 to 7 in an 8-slot buffer. When the ring is
    // full this slot holds the last char, which is overwritten.
    int index = this.head - 1 & this.mask;
    this.head = index;
    this.buffer[index] = value;
    if (this.count != this.buffer.length)
      this.count += 1;
  }

  public final boolean addLast(char value)
  {
    int index = this.head + this.count & this.mask;
    this.buffer[index] = value;
    if (this.count == this.buffer.length)
    {
      // The ring is full, so the write replaced the oldest char and head moves past it; count
      // stays at capacity.
      this.head = (1 + this.head & this.mask);
      return true;
    }
    this.count += 1;
    return true;
  }

  public final boolean endsWith(CharSequence sequence)
  {
    boolean result = false;
    if (this.count < sequence.length())
      return result;
    int length = sequence.length();
    int start = this.head;
    // offset is the logical position of the first compared char. With count 5, head 6 and a 2-char
    // pattern it is 9, which the mask wraps to slot 1 of 8.
    int offset = this.count - sequence.length() + start;
    for (int i = 0; ; i++)
    {
      result = false;
      if (i >= length)
        break;
      if (this.buffer[(offset + i & this.mask)] != sequence.charAt(i))
        return false;
    }
    return true;
  }

  public final boolean endsWith(char[] chars)
  {
    boolean result = false;
    if (this.count < chars.length)
      return result;
    int length = chars.length;
    int start = this.head;
    int offset = this.count - chars.length + start;
    for (int i = 0; ; i++)
    {
      result = false;
      if (i >= length)
        break;
      if (this.buffer[(offset + i & this.mask)] != chars[i])
        return false;
    }
    return true;
  }

  public final char first()
  {
    // An empty buffer yields the NUL char rather than throwing, unlike removeFirst.
    if (this.count == 0)
      return '\000';
    return this.buffer[this.head];
  }

  public final char last()
  {
    if (this.count == 0)
      return '\000';
    return this.buffer[(-1 + (this.head + this.count) & this.mask)];
  }

  public final int length()
  {
    return this.count;
  }

  public final char removeFirst()
  {
    if (this.count == 0)
      throw new NoSuchElementException();
    char c = this.buffer[this.head];
    this.head = (1 + this.head & this.mask);
    this.count -= 1;
    return c;
  }

  @Override
  public final String toString()
  {
    char[] chars = new char[this.count];
    if (this.count > 0)
    {
      int end = this.head + this.count & this.mask;
      if (this.head < end)
      {
        System.arraycopy(this.buffer, this.head, chars, 0, this.count);
      }
      else if (this.head == 0)
      {
        System.arraycopy(this.buffer, 0, chars, 0, this.count);
      }
      else if (this.head >= end)
      {
        int firstPart = this.buffer.length - this.head;
        System.arraycopy(this.buffer, this.head, chars, 0, firstPart);
        System.arraycopy(this.buffer, 0, chars, firstPart, end);
      }
    }
    return new String(chars);
  }
}
