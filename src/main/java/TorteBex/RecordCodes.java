/*
 * Holds package-private int constants whose names repeat their own values, running from 100 to
 * 199. The sequence has gaps: 107 to 110, 123, 136 to 149, and 157 to 198.
 */
package TorteBex;

public class RecordCodes {
    // Record Values
    static final int RECORD_100 = 100;
    static final int RECORD_101 = 101;
    static final int RECORD_102 = 102;
    static final int RECORD_103 = 103;
    static final int RECORD_104 = 104;
    static final int RECORD_105 = 105;
    static final int RECORD_106 = 106;
    /**
     * No constants exist for 107 to 110.
     */
    static final int RECORD_111 = 111;
    static final int RECORD_112 = 112;
    static final int RECORD_113 = 113;
    static final int RECORD_114 = 114;
    static final int RECORD_115 = 115;
    static final int RECORD_116 = 116;
    static final int RECORD_117 = 117;
    static final int RECORD_118 = 118;
    static final int RECORD_119 = 119;
    static final int RECORD_120 = 120;
    static final int RECORD_121 = 121;
    static final int RECORD_122 = 122;
    /**
     * 123 is skipped in this run.
     */
    static final int RECORD_124 = 124; 
    static final int RECORD_125 = 125;
    static final int RECORD_126 = 126;
    static final int RECORD_127 = 127;
    static final int RECORD_128 = 128;
    static final int RECORD_129 = 129; 
    static final int RECORD_130 = 130;
    static final int RECORD_131 = 131;
    static final int RECORD_132 = 132;
    static final int RECORD_133 = 133;
    static final int RECORD_134 = 134;
    static final int RECORD_135 = 135;
    /**
     * Values 136 to 149 have no constants.
     */
    static final int RECORD_150 = 150;
    static final int RECORD_151 = 151;
    static final int RECORD_152 = 152;
    static final int RECORD_153 = 153;
    static final int RECORD_154 = 154;
    static final int RECORD_155 = 155;
    static final int RECORD_156 = 156; 
    /**
     * Last constant, following the gap after 156.
     */
    static final int RECORD_199 = 199;
}
