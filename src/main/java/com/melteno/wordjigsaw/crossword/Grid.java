/*
 * Builds a random crossword layout as a rows-by-columns grid of "+" word cells and "-" blanks,
 * then splits it into word lines that callers read through getWordLines. generation repeatedly
 * fills every second column and then every second row with "+", leaving one to three randomly
 * placed gaps in each filled line. It redraws the whole grid until checkGrid accepts all four
 * corners. createWordLines then scans the finished gridArray and rebuilds allCells so that each
 * run of three or more "+" becomes a Vector of GridCell objects. A cell shared by a horizontal and
 * a vertical run carries both ids and the CROSSING orientation. gridArray and allCells are written
 * by generation and read by every later step, so generation must run before the word lines are
 * used.
 */
package com.melteno.wordjigsaw.crossword;

import android.content.Context;

import java.util.Random;
import java.util.Vector;

public class Grid {

	/**
	 * Grid height; the first index of gridArray and allCells in generation, and it picks the gap
	 * scheme of the vertical pass: below 12, below 15, or 15 and more.
	 */
	int cwRows;
	/**
	 * Grid width; the second array index in generation, and it picks the gap scheme of the
	 * horizontal pass.
	 */
	int cwColumns;
	/**
	 * Orientation codes stored in GridCell.orient; generation also compares crossHorizontalRandom
	 * with HORIZONTAL, that is with 0.
	 */
	static final int HORIZONTAL = 0, VERTICAL = 1, CROSSING = 2, UNDEF_ORIENT = 9;
	/**
	 * Marker for a word cell; every scan in this class tests cells against it with equals.
	 */
	static final String inword = "+";
	/**
	 * Marker for a blank cell; generation resets every cell to it at the start of each attempt.
	 */
	static final String empty = "-";
	
	
	/**
	 * Marker layout that generation and checkGrid index as [row][column]; createWordLines derives
	 * all word lines from it.
	 */
	String[][] gridArray;
	/**
	 * GridCell objects parallel to gridArray; createWordLines replaces them, so the cells inside
	 * word lines are the ones left here after that pass.
	 */
	GridCell [][] allCells;
	
	/**
	 * Filled by createWordLines with all horizontal runs first, then all vertical ones; a cell's
	 * horId or verId is its line's index in this Vector.
	 */
	private Vector<Vector<GridCell>> allWordLines;
	
	Vector<String> hWords = new Vector<String>();
	Vector<String> vWords = new Vector<String>();
	
	private final Context context;

	// ==================================================================
	// Структура описывающая прямоугольную ячейку из группы слов пересечения
	public static class GridCell {
		// Координаты ячейки в сетке кроссворда
		int row = -1;
		int column = -1;
		// Символ, содержащийся в ячейке
		String mark = "-";
		// Ориентация слова, которому принадлежит ячейка
		int orient = UNDEF_ORIENT;

		// Ячейка может принадружать сразу двум словам (горизонтальному и вертикальному)
		// Идентификатор вертикального слова кроссворда, которому принадлежит ячейка, или -1 если он не указан
		int verId = -1;
		// Идентификатор горизонтального слова кроссворда, которому принадлежит ячейка, или -1 если он не указан
		int horId = -1;
	}

	/**
	 * Only allocates the arrays; their entries stay null until generation fills them, so
	 * generation has to run before anything reads allCells or the word lines.
	 */
	public Grid(Context appContext, int ySize, int xSize) {	
		context = appContext;		
		// Устанавливаем требуемый размер сетки
		cwColumns = xSize;
		cwRows = ySize;

		// Создание сетки требуемой размерности
		gridArray = new String[cwRows][cwColumns];
		allCells = new GridCell[cwRows][cwColumns];
		allWordLines = new Vector<Vector<GridCell>>();
	
	} // Grid constructor


	/**
	 * Repeats whole attempts until checkGrid accepts one. Each attempt blanks the grid, fills
	 * every second column from crossVerticalRandom and every second row from
	 * crossHorizontalRandom, then tests the corners. With crossHorizontalRandom 0 the horizontal
	 * lines lie on even rows, so the vertical pass puts its gaps on odd rows, and the reverse for
	 * 1; a gap therefore falls between horizontal lines, where the horizontal pass will not refill
	 * it.
	 */
	public void generation() {
		while (true) {
			// Заносим все ячейки как пустые ("-")
			for(int i = 0; i < cwRows; i++) {
				for(int j = 0; j < cwColumns; j++) {
					gridArray[i][j] = empty;
					
					// A fresh cell for every position on each attempt, so nothing from a rejected
					// attempt survives.
					GridCell gcl = new GridCell();
					gcl.row = i;
					gcl.column = j;
					gcl.mark = empty;
					allCells[i][j] = gcl;
				}
			}

			// crossVerticalRandom is the first filled column and crossHorizontalRandom the first
			// filled row; each is 0 or 1 because random excludes its upper bound.
			int crossVerticalRandom = random(0, 2);
			int crossHorizontalRandom = random(0, 2);

			// Генерация для кроссвордов размером до 12 х 12
			if (cwRows < 12)
			{
				// предыдущая вертикальная линия которую надо не забыть обозначить
				int previousLineV = -1;

				// Small grids get one gap row per filled column. Only gridArray is written here;
				// allCells keeps its blank cells until createWordLines rebuilds them.
				for(int i=crossVerticalRandom; i<cwColumns; i+=2)
				{
					Random rnd = new Random();

					// вертикальная линия в строке "y"
					int wordVLine = previousLineV;

					if (crossHorizontalRandom == HORIZONTAL)
					{
						// Redraws until the gap differs from the previous filled column's gap and
						// avoids rows 3, cwRows - 3 and cwRows - 4. Example with cwRows 10:
						// nextInt(5) gives 1, 3, 5, 7 or 9; 3 is moved to 1, and 7, which equals
						// cwRows - 3, forces another draw.
						while (wordVLine == previousLineV || wordVLine == cwRows - 3 || wordVLine == 3 || wordVLine == cwRows - 4)
						{
							wordVLine = (rnd.nextInt((int) Math.ceil(cwRows / 2f)) * 2) + 1;

							// With odd cwRows, cwRows - 4 is odd and can be drawn; it is pushed
							// two rows down, for example 7 becomes 9 when cwRows is 11.
							if (wordVLine == cwRows - 4) wordVLine = wordVLine + 2;
							if (wordVLine == 3) wordVLine = wordVLine - 2;
						}
					}
					else
					{
						while (wordVLine == previousLineV || wordVLine == cwRows - 3 || wordVLine == 2 || wordVLine == cwRows - 4)
						{
							// Even gap rows 2, 4 and up; the largest draw can reach cwRows, for
							// example 10 when cwRows is 10, and then the loop below skips no row,
							// so that column has no gap.
							wordVLine = (rnd.nextInt((int) Math.ceil(cwRows / 2f)) * 2) + 2;

							if (wordVLine == 2) wordVLine = wordVLine + 2;
						}
					}

					// Remembered so that the next filled column, two to the right, must pick a
					// different gap.
					previousLineV = wordVLine;

					for (int j = 0; j < cwRows; j++) {
						if (j == wordVLine) continue;
						gridArray[j][i] = inword;
					}
				}
			}
			// Генерация для кроссвордов размером до 15 х 15
			else if (cwRows < 15)
			{
				// предыдущие вертикальные линии которые надо не забыть обозначить
				int previousLineV_1 = -1;
				int previousLineV_2 = -1;

				// Medium grids get up to two gap rows per column. The second gap is drawn only
				// when the first lies in the upper half; -1 means no second gap and never matches
				// a row index.
				for(int i=crossVerticalRandom; i<cwColumns; i+=2)
				{
					int wordVLine_1 = previousLineV_1;
					int wordVLine_2 = previousLineV_2;

					if (crossHorizontalRandom == HORIZONTAL)
					{
						// Rejects a draw that reuses either previous gap in either slot, puts the
						// first gap on row 3 or cwRows - 3 or the second on cwRows - 4, or makes
						// the second equal the sum of the previous two. The second-gap test also
						// matches -1 against -1, so the first column, and any column after one
						// without a second gap, is accepted only with a second gap.
						while (wordVLine_1 == previousLineV_1 || wordVLine_1 == cwRows - 3 || wordVLine_2 == previousLineV_2 || wordVLine_2 == previousLineV_1 + previousLineV_2 || wordVLine_1 == 3 || wordVLine_2 == cwRows - 4 || wordVLine_2 == previousLineV_1 || wordVLine_1 == previousLineV_2)
						{
							wordVLine_1 = (random(0, (int) Math.ceil(cwRows / 2f)) * 2) + 1;

							if (wordVLine_1 == 3) wordVLine_1 -= 2;

							if (wordVLine_1 <= cwRows / 2)
							{
								// random excludes its upper bound, so with cwRows 12 this is
								// random(3, 6) * 2 + 1, giving 7, 9 or 11; 9 equals cwRows - 3 and
								// is cleared to -1.
								wordVLine_2 = (random((int) Math.ceil(cwRows / 4f), (int) Math.ceil(cwRows / 2f)) * 2) + 1;
								if (wordVLine_2 == cwRows - 3) wordVLine_2 = -1;
								if (wordVLine_2 == cwRows - 1 && wordVLine_1 == cwRows - 5) wordVLine_2 = -1;
							} else wordVLine_2 = -1;
						}
					}
					else
					{
						while (wordVLine_1 == previousLineV_1 || wordVLine_1 == cwRows - 3 || wordVLine_2 == previousLineV_2 || wordVLine_2 == previousLineV_1 + previousLineV_2 || wordVLine_1 == 3 || wordVLine_2 == cwRows - 4 || wordVLine_2 == previousLineV_1 || wordVLine_1 == previousLineV_2)
						{
							wordVLine_1 = (random(0, (int) Math.ceil(cwRows / 2f)) * 2) + 2;

							if (wordVLine_1 == 2) wordVLine_1 += 2;

							if (wordVLine_1 <= cwRows / 2)
							{
								wordVLine_2 = (random((int) Math.ceil(cwRows / 4f), (int) Math.ceil(cwRows / 2f)) * 2) + 2;
								if (wordVLine_2 == cwRows - 3) wordVLine_2 = -1;
								if (wordVLine_2 == cwRows - 1 && wordVLine_1 == cwRows - 5) wordVLine_2 = -1;
							} else wordVLine_2 = -1;
						}
					}

					previousLineV_1 = wordVLine_1;
					previousLineV_2 = wordVLine_2;

					for (int j = 0; j < cwRows; j++) {
						if (j == wordVLine_1 || j == wordVLine_2) continue;

						// Unlike the small branch, this branch also writes a fresh inword cell
						// into allCells.
						gridArray[j][i] = inword;

						GridCell gcl = new GridCell();
						gcl.row = j;
						gcl.column = i;
						gcl.mark = inword;
						allCells[j][i] = gcl;
					}
				}
			}
			// Генерация для кроссвордов размером 15 х 15 и больше
			else
			{
				// предыдущие вертикальные линии которые надо не забыть обозначить
				int previousLineV_1 = -1;
				int previousLineV_2 = -1;
				int previousLineV_3 = -1;

				// Large grids get up to three gap rows. The first is drawn from the top quarter,
				// the second only when the first is in the top third, and the third only when the
				// first two sum to at most (cwRows / 3) * 2. A missing second gap counts as -1 in
				// that sum.
				for(int i=crossVerticalRandom; i<cwColumns; i+=2)
				{
					int wordVLine_1 = previousLineV_1;
					int wordVLine_2 = previousLineV_2;
					int wordVLine_3 = previousLineV_3;

					if (crossHorizontalRandom == HORIZONTAL)
					{
						// Besides the medium-size checks, no gap may repeat any of the previous
						// three in any slot, and the third may not equal the sum of all three
						// previous gaps.
						while (wordVLine_1 == previousLineV_1 || wordVLine_1 == cwRows - 3 || wordVLine_1 == 3 || wordVLine_2 == previousLineV_2 || wordVLine_2 == previousLineV_1 + previousLineV_2 || wordVLine_3 == previousLineV_3 || wordVLine_3 == previousLineV_3 + previousLineV_1 + previousLineV_2 || wordVLine_3 == cwRows - 4 || wordVLine_1 == previousLineV_2 || wordVLine_1 == previousLineV_3 || wordVLine_2 == previousLineV_1 || wordVLine_2 == previousLineV_3 || wordVLine_3 == previousLineV_1 || wordVLine_3 == previousLineV_2)
						{
							wordVLine_1 = (random(0, (int) Math.ceil(cwRows / 2f / 2f)) * 2) + 1;

							if (wordVLine_1 == 3) wordVLine_1 -= 2;

							if (wordVLine_1 <= cwRows / 3)
							{
								wordVLine_2 = (random((int) Math.ceil(cwRows / 3f / 2f), (int) Math.ceil(cwRows / 2f)) * 2) + 1;
							} else wordVLine_2 = -1;

							if (wordVLine_1 + wordVLine_2 <= (cwRows / 3) * 2)
							{
								// With cwRows 15 this is random(5, 8) * 2 + 1, giving 11, 13 or
								// 15; 11 equals cwRows - 4 and is rejected, and 15 lies past the
								// last row and skips nothing.
								wordVLine_3 = (random((int) Math.ceil(cwRows / 3f), (int) Math.ceil(cwRows / 2f)) * 2) + 1;
							} else wordVLine_3 = -1;
						}
					}
					else
					{
						// Here a repeated third gap is rejected only when the previous third gap
						// was a real row, so consecutive columns may both lack a third gap.
						while (wordVLine_1 == previousLineV_1 || wordVLine_1 == cwRows - 3 || wordVLine_1 == 3 || wordVLine_2 == previousLineV_2 || wordVLine_2 == previousLineV_1 + previousLineV_2 || (wordVLine_3 == previousLineV_3 && previousLineV_3 != -1) || wordVLine_3 == previousLineV_3 + previousLineV_1 + previousLineV_2 || wordVLine_3 == cwRows - 4 || wordVLine_1 == previousLineV_2 || wordVLine_1 == previousLineV_3 || wordVLine_2 == previousLineV_1 || wordVLine_2 == previousLineV_3 || wordVLine_3 == previousLineV_1 || wordVLine_3 == previousLineV_2)
						{
							wordVLine_1 = (random(0, (int) Math.ceil(cwRows / 2f / 2f)) * 2) + 2;

							if (wordVLine_1 == 2) wordVLine_1 += 2;

							if (wordVLine_1 <= cwRows / 2)
							{
								wordVLine_2 = (random((int) Math.ceil(cwRows / 3f / 2f), (int) Math.ceil(cwRows / 2f)) * 2) + 2;

								if (wordVLine_2 == cwRows - 3) wordVLine_2 = -1;
								if (wordVLine_2 == cwRows - 1 && wordVLine_1 == cwRows - 5) wordVLine_2 = -1;

							} else wordVLine_2 = -1;

							// cwRows / 2 * 2 uses integer division, giving 14 for cwRows 15, a
							// looser bound than the odd branch's (cwRows / 3) * 2, which is 10.
							if (wordVLine_1 + wordVLine_2 <= cwRows / 2 * 2)
							{
								wordVLine_3 = (random((int) Math.ceil(cwRows / 3f), (int) Math.ceil(cwRows / 2f)) * 2) + 2;
								if (wordVLine_3 == cwRows - 3) wordVLine_3 = -1;
								if (wordVLine_3 == cwRows - 1 && wordVLine_2 == cwRows - 1 - 4) wordVLine_3 = -1;
							} else wordVLine_3 = -1;
						}
					}

					previousLineV_1 = wordVLine_1;
					previousLineV_2 = wordVLine_2;
					previousLineV_3 = wordVLine_3;

					for (int j = 0; j < cwRows; j++) {
						if (j == wordVLine_1 || j == wordVLine_2 || j == wordVLine_3) continue;

						gridArray[j][i] = inword;

						GridCell gcl = new GridCell();
						gcl.row = j;
						gcl.column = i;
						gcl.mark = inword;
						allCells[j][i] = gcl;
					}
				}
			}



			// Генерация для кроссвордов размером до 12 х 12
			if (cwColumns < 12)
			{
				// предыдущая горизонтальная линия которую надо не забыть обозначить
				int previousLineH = -1;

				// The horizontal pass mirrors the vertical one with rows and columns swapped, and
				// its size scheme is picked by cwColumns. Gap columns are odd when
				// crossVerticalRandom is 0, so that vertical lines sit on even columns, and even
				// otherwise. It runs second and only writes inword, so a gap column that already
				// holds a vertical line stays filled.
				for(int i=crossHorizontalRandom; i<cwRows; i+=2)
				{
					Random rnd = new Random();

					// горизонтальная линия в столбце "x"
					int wordHLine = previousLineH;

					if (crossVerticalRandom == 0)
					{
						while (wordHLine == previousLineH || wordHLine == cwColumns - 3 || wordHLine == 3 || wordHLine == cwColumns - 4)
						{
							wordHLine = (rnd.nextInt((int) Math.ceil(cwColumns / 2f)) * 2) + 1;

							if (wordHLine == cwColumns - 4) wordHLine = wordHLine + 2;
							if (wordHLine == 3) wordHLine = wordHLine - 2;
						}
					}
					else
					{
						while (wordHLine == previousLineH || wordHLine == cwColumns - 3 || wordHLine == 2 || wordHLine == cwColumns - 4)
						{
							wordHLine = (rnd.nextInt((int) Math.ceil(cwColumns / 2f)) * 2) + 2;

							if (wordHLine == 2) wordHLine = wordHLine + 2;
						}
					}

					previousLineH = wordHLine;

					for (int j = 0; j < cwColumns; j++) {
						if (j == wordHLine) continue;
						// Like the small vertical branch, this leaves allCells untouched.
						gridArray[i][j] = inword;
					}
				}
			}
			// Генерация для кроссвордов размером до 15 х 15
			else if (cwColumns < 15)
			{
				// предыдущие горизонтальные линии которые надо не забыть обозначить
				int previousLineH_1 = -1;
				int previousLineH_2 = -1;

				// Two-gap scheme over columns; its rejection rules match the medium vertical
				// branch, with cwColumns in place of cwRows.
				for(int i=crossHorizontalRandom; i<cwRows; i+=2)
				{
					int wordHLine_1 = previousLineH_1;
					int wordHLine_2 = previousLineH_2;

					if (crossVerticalRandom == 0)
					{
						while (wordHLine_1 == previousLineH_1 || wordHLine_1 == cwColumns - 3 || wordHLine_2 == previousLineH_2 || wordHLine_2 == previousLineH_1 + previousLineH_2 || wordHLine_1 == 3 || wordHLine_2 == cwColumns - 4 || wordHLine_2 == previousLineH_1 || wordHLine_1 == previousLineH_2)
						{
							wordHLine_1 = (random(0, (int) Math.ceil(cwColumns / 2f)) * 2) + 1;
							if (wordHLine_1 == 3) wordHLine_1 = wordHLine_1 - 2;

							if (wordHLine_1 <= cwColumns / 2)
							{
								// With cwColumns 13 this gives 9, 11 or 13; 13 lies past the last
								// column and removes no cell.
								wordHLine_2 = (random((int) Math.ceil(cwColumns / 4f), (int) Math.ceil(cwColumns / 2f)) * 2) + 1;
								if (wordHLine_2 == cwColumns - 3) wordHLine_2 = -1;
								if (wordHLine_2 == cwColumns - 1 && wordHLine_1 == cwColumns - 5) wordHLine_2 = -1;
							} else wordHLine_2 = -1;

						}
					}
					else
					{
						while (wordHLine_1 == previousLineH_1 || wordHLine_1 == cwColumns - 3 || wordHLine_2 == previousLineH_2 || wordHLine_2 == previousLineH_1 + previousLineH_2 || wordHLine_1 == 3 || wordHLine_2 == cwColumns - 4 || wordHLine_2 == previousLineH_1 || wordHLine_1 == previousLineH_2)
						{
							wordHLine_1 = (random(0, (int) Math.ceil(cwColumns / 2f)) * 2) + 2;
							if (wordHLine_1 == 2) wordHLine_1 += 2;

							if (wordHLine_1 <= cwColumns / 2)
							{
								wordHLine_2 = (random((int) Math.ceil(cwColumns / 4f), (int) Math.ceil(cwColumns / 2f)) * 2) + 2;
								if (wordHLine_2 == cwColumns - 3) wordHLine_2 = -1;
								if (wordHLine_2 == cwColumns - 1 && wordHLine_1 == cwColumns - 5) wordHLine_2 = -1;
							} else wordHLine_2 = -1;
						}
					}

					previousLineH_1 = wordHLine_1;
					previousLineH_2 = wordHLine_2;

					for (int j = 0; j < cwColumns; j++) {
						if (j == wordHLine_1 || j == wordHLine_2) continue;

						gridArray[i][j] = inword;

						GridCell gcl = new GridCell();
						gcl.row = i;
						gcl.column = j;
						gcl.mark = inword;
						allCells[i][j] = gcl;
					}
				}
			}
			// Генерация для кроссвордов размером 15 х 15 и больше
			else
			{
				// предыдущие горизонтальные линии которые надо не забыть обозначить
				int previousLineH_1 = -1;
				int previousLineH_2 = -1;
				int previousLineH_3 = -1;

				// Three-gap scheme over columns, matching the large vertical branch with cwColumns
				// in place of cwRows.
				for (int i = crossHorizontalRandom; i < cwRows; i += 2) {
					int wordHLine_1 = previousLineH_1;
					int wordHLine_2 = previousLineH_2;
					int wordHLine_3 = previousLineH_3;

					if (crossVerticalRandom == 0) {
						while (wordHLine_1 == previousLineH_1 || wordHLine_1 == cwColumns - 3 || wordHLine_1 == 3 || wordHLine_2 == previousLineH_2 || wordHLine_2 == previousLineH_1 + previousLineH_2 || wordHLine_3 == previousLineH_3 || wordHLine_3 == previousLineH_3 + previousLineH_1 + previousLineH_2 || wordHLine_3 == cwColumns - 4 || wordHLine_1 == previousLineH_2 || wordHLine_1 == previousLineH_3 || wordHLine_2 == previousLineH_1 || wordHLine_2 == previousLineH_3 || wordHLine_3 == previousLineH_1 || wordHLine_3 == previousLineH_2) {
							wordHLine_1 = (random(0, (int) Math.ceil(cwColumns / 2f / 2f)) * 2) + 1;
							if (wordHLine_1 == 3) wordHLine_1 = wordHLine_1 - 2;


							if (wordHLine_1 <= cwColumns / 3) {
								wordHLine_2 = (random((int) Math.ceil(cwColumns / 3f / 2f), (int) Math.ceil(cwColumns / 2f)) * 2) + 1;
							} else wordHLine_2 = -1;

							if (wordHLine_1 + wordHLine_2 <= cwColumns / 3 * 2) {
								wordHLine_3 = (random((int) Math.ceil(cwColumns / 3f), (int) Math.ceil(cwColumns / 2f)) * 2) + 1;
							} else wordHLine_3 = -1;
						}
					}
					else
					{
						while (wordHLine_1 == previousLineH_1 || wordHLine_1 == cwColumns - 3 || wordHLine_1 == 3 || wordHLine_2 == previousLineH_2 || wordHLine_2 == previousLineH_1 + previousLineH_2 || (wordHLine_3 == previousLineH_3 && previousLineH_3 != -1) || wordHLine_3 == previousLineH_3 + previousLineH_1 + previousLineH_2 || wordHLine_3 == cwColumns - 4 || wordHLine_1 == previousLineH_2 || wordHLine_1 == previousLineH_3 || wordHLine_2 == previousLineH_1 || wordHLine_2 == previousLineH_3 || wordHLine_3 == previousLineH_1 || wordHLine_3 == previousLineH_2)
						{
							wordHLine_1 = (random(0, (int) Math.ceil(cwColumns / 2f / 2f)) * 2) + 2;
							if (wordHLine_1 == 2) wordHLine_1 += 2;

							if (wordHLine_1 <= cwColumns / 2)
							{
								wordHLine_2 = (random((int) Math.ceil(cwColumns / 3f / 2f), (int) Math.ceil(cwColumns / 2f)) * 2) + 2;

								if (wordHLine_2 == cwColumns - 3) wordHLine_2 = -1;
								if (wordHLine_2 == cwColumns - 1 && wordHLine_1 == cwColumns - 5) wordHLine_2 = -1;

							} else wordHLine_2 = -1;

							if (wordHLine_1 + wordHLine_2 <= cwColumns / 2 * 2) {
								wordHLine_3 = (random((int) Math.ceil(cwColumns / 3f), (int) Math.ceil(cwColumns / 2f)) * 2) + 2;
								if (wordHLine_3 == cwColumns - 3) wordHLine_3 = -1;
								if (wordHLine_3 == cwColumns - 1 && wordHLine_2 == cwColumns - 1 - 4) wordHLine_3 = -1;
							} else wordHLine_3 = -1;
						}
					}

					previousLineH_1 = wordHLine_1;
					previousLineH_2 = wordHLine_2;
					previousLineH_3 = wordHLine_3;

					// Only cells outside the chosen gap columns are set; a gap column keeps
					// whatever the vertical pass left there.
					for (int j = 0; j < cwColumns; j++) {
						if (j == wordHLine_1 || j == wordHLine_2 || j == wordHLine_3) continue;

						gridArray[i][j] = inword;

						GridCell gcl = new GridCell();
						gcl.row = i;
						gcl.column = j;
						gcl.mark = inword;
						allCells[i][j] = gcl;
					}
				}
			}

			// A rejected layout sends control back to the top of the loop, which blanks the grid
			// and draws again.
			if (checkGrid()) break;
		}

		// Создание массивов со словами находящимися в сетке
		createWordLines();
		
		// Runs after createWordLines, so it sees the orientations set there.
		printField();
		
		
}
	
	// Угол сетки допустим, если он пуст или хотя бы одна из выходящих из него линий пересекается с соседней
	private boolean checkGrid()
	{
		// Checks each corner the same way. An empty corner passes. A corner holding inword passes
		// only if the edge column leaving it, walked while cells are inword, has a non-corner cell
		// with an inward neighbour, or failing that the edge row does. Example: with [0][0],
		// [1][0] and [2][0] inword, [3][0] blank and [1][1] inword, the top-left corner passes
		// without testing row 0.
		boolean cornerTL, cornerBL, cornerTR, cornerBR;

		// start 0;0
		if (gridArray[0][0].equals(inword))
		{
			// left column
			boolean freeLCol = true;
			boolean freeLRow = true;
			int ij = 0;
			while (true)
			{
				int i = ij; int j = 0;

				if (gridArray[i][j].equals(inword))
				{
					if (i != 0)
					{
						// j + 1 is the column beside the left edge; the corner cell itself is
						// skipped because its inward neighbour lies on the top row, which is
						// tested separately.
						if (gridArray[i][j + 1].equals(inword))
						{
							freeLCol = false;
							break;
						}
					}
				} else break;

				ij++;
			}

			// top row
			if (freeLCol)
			{
				ij = 0;
				while (true)
				{
					int i = 0;
					int j = ij;

					if (gridArray[i][j].equals(inword))
					{
						if (j != 0)
						{
							if (gridArray[i + 1][j].equals(inword))
							{
								freeLRow = false;
								break;
							}
						}
					} else break;

					ij++;
				}
			}

			// если свободны все линии
			if (freeLCol && freeLRow)
			{
				cornerTL = false;
			}
			else cornerTL = true;

		} else cornerTL = true;


		// start 0;y
		if (gridArray[cwRows - 1][0].equals(inword))
		{
			// left column
			boolean freeLCol = true;
			boolean freeLRow = true;
			// Bottom-left: the column walk goes upward from the last row, while the row walk below
			// moves rightward from column 0 and looks one row up.
			int ij = cwRows - 1;
			while (true)
			{
				int i = ij; int j = 0;

				if (gridArray[i][j].equals(inword))
				{
					if (i != cwRows - 1)
					{
						if (gridArray[i][j + 1].equals(inword))
						{
							freeLCol = false;
							break;
						}
					}
				} else break;

				ij--;
			}

			// bottom row
			if (freeLCol)
			{
				ij = 0;
				while (true)
				{
					int i = cwRows - 1;
					int j = ij;

					if (gridArray[i][j].equals(inword))
					{
						if (j != 0)
						{
							if (gridArray[i - 1][j].equals(inword))
							{
								freeLRow = false;
								break;
							}
						}
					} else break;

					ij++;
				}
			}

			// если свободны все линии
			if (freeLCol && freeLRow)
			{
				cornerBL = false;
			}
			else cornerBL = true;

		} else cornerBL = true;



		// start x;0
		if (gridArray[0][cwColumns - 1].equals(inword))
		{
			// right column
			boolean freeLCol = true;
			boolean freeLRow = true;
			// Top-right: the column walk tests the cell to the left, and the row walk moves
			// leftward from the last column and looks one row down.
			int ij = 0;
			while (true)
			{
				int i = ij; int j = cwColumns - 1;

				if (gridArray[i][j].equals(inword))
				{
					if (i != 0)
					{
						if (gridArray[i][j - 1].equals(inword))
						{
							freeLCol = false;
							break;
						}
					}
				} else break;

				ij++;
			}

			// top row
			if (freeLCol)
			{
				ij = cwColumns - 1;
				while (true)
				{
					int i = 0;
					int j = ij;

					if (gridArray[i][j].equals(inword))
					{
						if (j != cwColumns - 1)
						{
							if (gridArray[i + 1][j].equals(inword))
							{
								freeLRow = false;
								break;
							}
						}
					} else break;

					ij--;
				}
			}

			// если свободны все линии
			if (freeLCol && freeLRow)
			{
				cornerTR = false;
			}
			else cornerTR = true;

		} else cornerTR = true;



		// start x;y
		if (gridArray[cwRows - 1][cwColumns - 1].equals(inword))
		{
			// right column
			boolean freeLCol = true;
			boolean freeLRow = true;
			// Bottom-right: both walks move away from the corner, up the last column and left
			// along the last row, testing inward neighbours.
			int ij = cwRows - 1;
			while (true)
			{
				int i = ij; int j = cwColumns - 1;

				if (gridArray[i][j].equals(inword))
				{
					if (i != cwRows - 1)
					{
						if (gridArray[i][j - 1].equals(inword))
						{
							freeLCol = false;
							break;
						}
					}
				} else break;

				ij--;
			}

			// bottom row
			if (freeLCol)
			{
				ij = cwColumns - 1;
				while (true)
				{
					int i = cwRows - 1;
					int j = ij;

					if (gridArray[i][j].equals(inword))
					{
						if (j != cwColumns - 1)
						{
							if (gridArray[i - 1][j].equals(inword))
							{
								freeLRow = false;
								break;
							}
						}
					} else break;

					ij--;
				}
			}

			// если свободны все линии
			if (freeLCol && freeLRow)
			{
				cornerBR = false;
			}
			else cornerBR = true;

		} else cornerBR = true;

		// The grid is accepted only when no corner fails.
		return cornerTL && cornerBL && cornerTR && cornerBR;
	}
	
	// Выделение в сетке слов и словесных линий
	void createWordLines() {
		// Обнаружение горизонтальных словесных линий
		for(int i = 0; i < cwRows; i++)
			for(int j = 0; j < cwColumns; j++) {

				// Находим все возможные горизонтальные линии где каждая линия состоит минимум из трёх ячеек
				Vector<GridCell> wordLine = new Vector<GridCell>();
				// Collects a run of inword cells and gives each a fresh GridCell in allCells. j
				// advances here, and the outer loop's j++ then skips the cell that ended the run,
				// which is blank or past the edge.
				while(j<cwColumns && gridArray[i][j].equals(inword)) {

					GridCell newCell = new GridCell();					
					newCell.row = i;
					newCell.column = j;
					newCell.mark = inword;

					allCells[i][j] = newCell;
					
					wordLine.add(allCells[i][j]);
					j++;
				}	
				
				// Only runs of three or more cells become words. A shorter run's cells stay in
				// allCells with UNDEF_ORIENT, which lets the vertical scan replace them.
				if(wordLine.size() > 2) {
					allWordLines.add(wordLine);
					
					// Записываем индексацию этой линии для каждой ячейки горизонтдальной линии
					for(int k = 0; k < wordLine.size(); k++) {
						// horId is this line's index, for example 0 for the first qualifying run
						// found in row order.
						wordLine.elementAt(k).horId = allWordLines.size() - 1;
						wordLine.elementAt(k).orient = HORIZONTAL;

						allCells[i][j-wordLine.size() + k].orient = HORIZONTAL;
					}
				}
			}
		
		// Обнаружение вертикальных словесных линий
		for(int j = 0; j < cwColumns; j++)			
			for(int i = 0; i < cwRows; i++) {
				// Находим все возможные вертикальные линии
				Vector<GridCell> wordLine = new Vector<GridCell>();
				
				// Cells already marked HORIZONTAL are kept rather than replaced, so one GridCell
				// object ends up in both a horizontal and a vertical line; that shared object is
				// the crossing.
				while(i<cwRows && gridArray[i][j].equals(inword)){
					// Если это не ячейка пересечения
										
					if(allCells[i][j].orient == UNDEF_ORIENT)
					{
						GridCell newCell = new GridCell();
						newCell.row = i;
						newCell.column = j;
						newCell.mark = inword;
						allCells[i][j] = newCell;
					}
						
					wordLine.add(allCells[i][j]);
					i++;
				}

				
				// Vertical lines are appended after every horizontal one, so their indices
				// continue from the horizontal count.
				if(wordLine.size() > 2)	{
					allWordLines.add(wordLine);
					
					for(int k = 0; k < wordLine.size(); k++){
						wordLine.elementAt(k).verId = allWordLines.size() - 1;
						// Если ячейка уже принадлежит горизонтальной линии, сохраняем признак пересечения
						if(allCells[i-wordLine.size() + k][j].orient == HORIZONTAL) {
							wordLine.elementAt(k).orient = CROSSING;
						}
						else wordLine.elementAt(k).orient = VERTICAL;
					}
				}
			}		
	} // createWordLines
	
	/**
	 * Returns the field itself; the Vector is empty until generation has run createWordLines.
	 */
	Vector<Vector<GridCell>> getWordLines(){
		return allWordLines;
	}



	// Обход ячеек сетки
	void printField()
	{
		// Reads allCells[i][j].orient, so every entry must be non-null; generation fills them all
		// before calling this.
		for(int i=0; i<cwRows; i++)
		{
			for(int j=0; j<cwColumns; j++)
			{
				if (allCells[i][j].orient == CROSSING) {

				}
			}
		}
	}
	
	/**
	 * Picks a word length for a row starting at currentx, writes it with setHorizontal and returns
	 * the next start column, one past a separator. With fewer than three columns left it returns
	 * cwColumns without writing. Example with cwColumns 10 and currentx 2: nextInt(5) gives a
	 * length of 3 to 7; a length of 6 leaves 2 columns, so the length grows to 8 and 11 is
	 * returned.
	 */
	private int createHorizontal(int currenty, int currentx)
	{
		Random rand = new Random();
		
		// Длина горизонтального слова должна быть минимум 3 символа
		int length = 3;
		
		if(cwColumns - currentx < 3) {
			return cwColumns;
		} else if(cwColumns - currentx == 3) {
			length = 3;	
		} else {
			if(currentx == 0) {
				// At column 0 the length is 3 to cwColumns - 5; Random.nextInt needs a positive
				// bound, so this needs cwColumns above 7.
				length = 3 + rand.nextInt(cwColumns - 4 - 3);
			} else {
				length = 3 + rand.nextInt(cwColumns - currentx - 3);
				int restLength = cwColumns - currentx - length;
				// A remainder under four cells cannot hold a separator plus a three-letter word,
				// so it is merged into this word.
				if(restLength < 4) length += restLength;
				
			} // else			
			
		}

		setHorizontal(currenty, currentx, length);
		

		return currentx + length + 1;
	}  // createHorizontal
	
	/**
	 * Writes inword into gridArray[x][j] for j over cwRows, skipping cells marked "!" and the cell
	 * where j equals a position from 4 to cwRows - 5 drawn anew for each j. nextInt needs cwRows
	 * above 8. Returns cwRows.
	 */
	private int createVertical(int x, int y)
	{

		for(int j=0; j<cwRows; j++)
		{
			int crossPos = new Random().nextInt(cwRows-8) + 4;
			if( ! gridArray[x][j].equals("!") && j != crossPos ) gridArray[x][j] = inword;
		}

		
		return cwRows;
	}  // createVertical
	
	/**
	 * Writes inword for length cells from currentx, then a "!" just after the word when that index
	 * is below cwColumns; createVertical leaves "!" cells unchanged.
	 */
	private void setHorizontal(int currenty, int currentx, int length)
	{
		for(int i=currentx; i<currentx+length; i++)
		{
			gridArray[i][currenty] = inword;
		}

		if (currentx+length < cwColumns)
			gridArray[currentx+length][currenty] = "!";
	}

	
	/**
	 * Same pattern with currentx as the fixed first index; the bound for the trailing "!" is
	 * checked against cwColumns.
	 */
	private void setVertical(int currentx, int currenty, int length)
	{
		for(int i=currenty; i<currenty+length; i++)
		{
			gridArray[currentx][i] = inword;
		}

		if (currenty+length < cwColumns)
			gridArray[currentx][currenty+length] = "!";
	}

/**
 * Returns an int from min inclusive to max exclusive, for example 0 or 1 for random(0, 2); max
 * must exceed min, or Random.nextInt throws IllegalArgumentException.
 */
int random (int min,int max){
		Random rand = new Random();
			return rand.nextInt(max - min) + min ;
	}
}
