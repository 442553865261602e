/*
 * Growable bit vector built as a chain of nodes: each keeps bits 0-63 in bits and hands a higher
 * index, minus 64, to the node in next, which is made on demand. Inserts and removals shift later
 * bits by one, carrying bits across node boundaries.
 */
package bits;

import java.util.LinkedList;

public final class MeasureResponse {
  public long bits;
  // Following bucket for bits 64 and above; the long constructor stores a list here instead.
  public Object next;
  /**
   * Only kind 2 gets the binary toString form.
   */
  public final int kind;

  public MeasureResponse(int numKind) {
      this.kind = numKind;
      switch (this.kind) {
        case 2:
          this.bits = 0L;
          break;
      }
  }

  public MeasureResponse(long bits) {
      this.kind = 1;
      this.next = new LinkedList<MeasureResponse>();
      this.bits = bits;
  }

  public void allocateNext() {
    if ((MeasureResponse) this.next == null) {
      this.next = new MeasureResponse(2);
    }
  }

  public boolean getBit(int i) {
    if (i >= 64) {
      allocateNext();
      return ((MeasureResponse) this.next).getBit(i - 64);
    } else return (bits & (1l << i)) != 0;
  }

  public void setBit(int i) {
    if (i >= 64) {
      allocateNext();
      ((MeasureResponse) this.next).setBit(i - 64);
    } else bits |= (1l << i);
  }

  public void insertBit(int i, boolean value) {
    if (i >= 64) {
      this.allocateNext();
      ((MeasureResponse) this.next).insertBit(i - 64, value);
    } else {
      // Saved before the shift drops it off this word.
      boolean shiftCarry = (bits & (1l << 63)) != 0l;
      long lowmask = (1l << i) - 1;
      // Bits below i stay, and bits from i up move one higher; for i=2, 0b1011 becomes 0b10011,
      // then bit 2 is written.
      bits = (lowmask & bits) | ((~lowmask & bits) << 1);
      if (value) setBit(i);
      else clearBit(i);
      // Carry into the next node's slot 0, which shifts that node too.
      if (shiftCarry || (MeasureResponse) this.next != null) {
        this.allocateNext();
        ((MeasureResponse) this.next).insertBit(0, shiftCarry);
      }
    }
  }

  public boolean removeBit(int i) {
    if (i >= 64) {
      this.allocateNext();
      return ((MeasureResponse) this.next).removeBit(i - 64);
    } else {
      long imask = (1l << i);
      boolean ret = (bits & imask) != 0;
      bits = bits & (~imask);
      long lowmask = imask-1;
      // Bit i was cleared, so it lands as zero on i-1; for i=1, 0b1110 becomes 0b110.
      bits = (lowmask&bits) | Long.rotateRight((~lowmask&bits),1);
      if ((MeasureResponse) this.next != null) {
        // Refill slot 63 from the next node's bit 0, shifting the chain down.
        if (((MeasureResponse) this.next).getBit(0)) setBit(63);
        ((MeasureResponse) this.next).removeBit(0);
      }
      return ret;
    }
  }

  public void clearBit(int i) {
    if (i >= 64) {
      if ((MeasureResponse) this.next != null) ((MeasureResponse) this.next).clearBit(i - 64);
    } else bits &= ~(1l << i);
  }

  public void clearAll() {
    bits = 0l;
    if ((MeasureResponse) this.next != null) ((MeasureResponse) this.next).clearAll();
  }
  
  public int rank(int i) {
    if ((MeasureResponse) this.next == null) {
      // Counts set bits below i; with no next node, any i≥64 counts all 64.
      if (i >= 64) return Long.bitCount(bits);
      else return Long.bitCount(bits & ((1l << i) - 1l));
    } else {
      if (i < 64) return Long.bitCount(bits & ((1l << i) - 1l));
      else return ((MeasureResponse) this.next).rank(i - 64) + Long.bitCount(bits);
    }
  }

  @Override
  public String toString() {
      switch (kind) {
          case 2:
              // Higher nodes print first, each word without leading zeros, joined by xx.
              if ((MeasureResponse) next == null) return Long.toBinaryString(bits);
              else return ((MeasureResponse) next).toString() + "xx" + Long.toBinaryString(bits);
      }

      return super.toString();
  }

}
