/* Stand-in for bravobit FFmpeg's CPU architectures (see CpuArchHelper). */
package nl.bravobit.ffmpeg;

public enum CpuArch {
    x86, ARMv7, ARM64, NONE
}
