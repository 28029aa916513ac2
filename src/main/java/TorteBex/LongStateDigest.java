/*
 * Digest built on LongDigestBase with a 384-bit output. reset restores the base state and then
 * loads eight fixed 64-bit words. clone copies the running state into a fresh instance.
 */
package TorteBex;

public class LongStateDigest extends LongDigestBase {
   public LongStateDigest() {
      this.hashBits = 384;

      // reset declares HashException, and the constructor discards it.
      try {
         this.reset();
      } catch (Exception e) {
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      LongStateDigest copy = new LongStateDigest();
      this.copyStateTo(copy);
      return copy;
   }

   @Override
   public void reset() throws HashException {
      super.reset();
      this.state[0] = -3766243637369397544L;
      this.state[1] = 7105036623409894663L;
      this.state[2] = -7973340178411365097L;
      this.state[3] = 1526699215303891257L;
      this.state[4] = 7436329637833083697L;
      this.state[5] = -8163818279084223215L;
      this.state[6] = -2662702644619276377L;
      this.state[7] = 5167115440072839076L;
   }
}
