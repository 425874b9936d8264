/*
 * Computes the two-dimensional 8 by 8 discrete cosine transform as two passes: each row is
 * transformed in place, then each column of that result. Each pass folds eight samples into sums
 * and differences, feeding sums to the even coefficients and differences to the odd ones, using
 * the cosine constants from DCT.
 */
package com.solrolio.frame.utils.dct;

public class FDCT implements DCT {
	/**
	 * 
	 * DCT快速离散余弦变换算法函数，参数为输入矩阵，返回变换后的矩阵.
	 * 
	 */
	public static double[][] fDctTransform(double[][] ablk) {
		// Working copy, so the caller's array stays unchanged; the input must be at least 8 by 8.
		double[][] blk = new double[8][8];
		int x,y;
		double[] D=new double[8];
		double[] T=new double[8];
		for (x = 0; x < 8; x++)
			for (y = 0; y < 8; y++)
				blk[x][y] = ablk[x][y];
		/*--------------水平方向上的快速离散余弦运算--------------*/
		for (x = 0; x <= 7; x++) {
			// All eight inputs of the row are read into T and D before any output is written,
			// which lets the results overwrite the same row.
			T[0] = blk[x][0] + blk[x][7];
			T[1] = blk[x][1] + blk[x][6];
			T[2] = blk[x][2] + blk[x][5];
			T[3] = blk[x][3] + blk[x][4];
			T[4] = T[0] + T[3];/* 0+7+3+4 */
			T[5] = T[1] + T[2];/* 1+6+2+5 */
			T[6] = blk[x][0] - blk[x][7];
			T[7] = blk[x][1] - blk[x][6];
			D[2] = blk[x][2] - blk[x][5];
			D[3] = blk[x][3] - blk[x][4];
			D[4] = T[0] - T[3];/* 0+7-3-4 */
			D[5] = T[1] - T[2];/* 1+6-2-5 */
			// With 0.5 per pass, a constant block of value v gives 0.5*C4*8v, about 2.83v, here
			// and zero elsewhere, then 8v at [0][0] after the column pass.
			blk[x][0] = 0.5 * (C4 * (T[4] + T[5]));
			blk[x][4] = 0.5 * (C4 * (T[4] - T[5]));
			blk[x][2] = 0.5 * (C2 * D[4] + C6 * D[5]);
			blk[x][6] = 0.5 * (C6 * D[4] - C2 * D[5]);
			blk[x][1] = 0.5 * (C1 * T[6] + C3 * T[7] + C5 * D[2] + C7 * D[3]);
			blk[x][3] = 0.5 * (C3 * T[6] - C7 * T[7] - C1 * D[2] - C5 * D[3]);
			blk[x][5] = 0.5 * (C5 * T[6] - C1 * T[7] + C7 * D[2] + C3 * D[3]);
			blk[x][7] = 0.5 * (C7 * T[6] - C5 * T[7] + C3 * D[2] - C1 * D[3]);
		}
		/*--------------竖直方向上的快速离散余弦运算--------------*/
		for (y = 0; y <= 7; y++) {
			// Same butterfly as the row pass, applied down column y of the row-transformed block.
			T[0] = blk[0][y] + blk[7][y];
			T[1] = blk[1][y] + blk[6][y];
			T[2] = blk[2][y] + blk[5][y];
			T[3] = blk[3][y] + blk[4][y];
			T[4] = T[0] + T[3];/* 0+7+3+4 */
			T[5] = T[1] + T[2];/* 1+6+2+5 */
			T[6] = blk[0][y] - blk[7][y];
			T[7] = blk[1][y] - blk[6][y];
			D[2] = blk[2][y] - blk[5][y];
			D[3] = blk[3][y] - blk[4][y];
			D[4] = T[0] - T[3];/* 0+7-3-4 */
			D[5] = T[1] - T[2];/* 1+6-2-5 */
			blk[0][y] = 0.5 * (C4 * (T[4] + T[5]));
			blk[4][y] = 0.5 * (C4 * (T[4] - T[5]));
			blk[2][y] = 0.5 * (C2 * D[4] + C6 * D[5]);
			blk[6][y] = 0.5 * (C6 * D[4] - C2 * D[5]);
			blk[1][y] = 0.5 * (C1 * T[6] + C3 * T[7] + C5 * D[2] + C7 * D[3]);
			blk[3][y] = 0.5 * (C3 * T[6] - C7 * T[7] - C1 * D[2] - C5 * D[3]);
			blk[5][y] = 0.5 * (C5 * T[6] - C1 * T[7] + C7 * D[2] + C3 * D[3]);
			blk[7][y] = 0.5 * (C7 * T[6] - C5 * T[7] + C3 * D[2] - C1 * D[3]);
		}
		return blk;
	}
}
