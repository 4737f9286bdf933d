/*
 * Stand-in for bravobit FFmpeg (nl.bravobit.ffmpeg), which no registry here serves: tells the
 * device's CPU architecture from its ABIs. No ffmpeg binary is shipped with the app.
 */
package nl.bravobit.ffmpeg;

import android.os.Build;

public final class CpuArchHelper {
    private CpuArchHelper() {
    }

    public static CpuArch getCpuArch() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return CpuArch.x86;
            }
            if (abi.equals("arm64-v8a")) {
                return CpuArch.ARM64;
            }
            if (abi.equals("armeabi-v7a")) {
                return CpuArch.ARMv7;
            }
        }
        return CpuArch.NONE;
    }
}
