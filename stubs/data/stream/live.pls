[playlist]
NumberOfEntries=1
File1=${base}/live.mp3
Title1=Stand-in Folk Radio
Length1=-1
Version=2
