-- The bundled vocabulary database (assets/ieltsVocsv21.sqlite), built by build/android.sh.
-- Column order is fixed by VocabDatabase's positional reads: getVocabulary reads SELECT * from
-- vocabularies (1 en, 4 mean, 5 tested, 6 vote, 8 intro_mean, 9 status, 10 note),
-- cursorToCategory reads "a.*, count(b.voc_id)" (0 id, 1 title, 3 type, 5 description, 6 count),
-- cursorToArticle reads SELECT * from articles (0 id, 1 title, 2 article, 3 status, 4 updated,
-- 6 is_pro, 7 audio). Status 3 marks a word the user added.
PRAGMA user_version = 7;

CREATE TABLE vocabularies (
    id INTEGER PRIMARY KEY,
    en TEXT,
    type TEXT,
    pronuciation TEXT,
    mean TEXT,
    tested INTEGER DEFAULT 0,
    vote INTEGER DEFAULT 0,
    audio TEXT,
    intro_mean TEXT,
    status INTEGER DEFAULT 0,
    note TEXT,
    "like" INTEGER DEFAULT 0,
    numb_vote INTEGER DEFAULT 0,
    sync INTEGER DEFAULT 0,
    is_pro INTEGER DEFAULT 0,
    updated DATETIME,
    learn INTEGER,
    sentences TEXT
);

CREATE TABLE categories (
    id INTEGER PRIMARY KEY,
    title TEXT,
    status INTEGER DEFAULT 1,
    type TEXT DEFAULT '',
    updated DATETIME,
    description TEXT
);

CREATE TABLE cat_voc (
    cat_id INTEGER NOT NULL,
    voc_id INTEGER NOT NULL
);

CREATE TABLE sentences (
    id INTEGER PRIMARY KEY,
    sentence TEXT
);

CREATE TABLE voc_sentence (
    voc_id INTEGER NOT NULL,
    sentence_id INTEGER NOT NULL
);

CREATE TABLE articles (
    id INTEGER PRIMARY KEY,
    title TEXT,
    article TEXT,
    status INTEGER DEFAULT 1,
    updated DATETIME,
    category INTEGER,
    is_pro INTEGER DEFAULT 0,
    audio TEXT
);

INSERT INTO categories (id, title, status, type, updated, description) VALUES
(1, 'Education', 1, 'General', '2016-03-01 08:00:00', 'Schools, universities and learning'),
(2, 'Environment', 1, 'General', '2016-03-01 08:00:00', 'Nature, pollution and climate'),
(4, 'Word List 1', 1, 'Academic', '2016-03-01 08:00:00', 'Words of the Academic Word List, sublist 1');

INSERT INTO vocabularies (id, en, type, pronuciation, mean, audio, status, "like", numb_vote, sync, is_pro, updated) VALUES
(101, 'curriculum', 'n', 'kəˈrɪkjələm', 'the subjects that are included in a course of study or taught in a school, college, etc.', 'curriculum.mp3', 1, 1, 12, 1, 0, '2016-03-14 09:00:00'),
(102, 'tuition', 'n', 'tjuˈɪʃn', 'the money that you pay to be taught, especially at a college or university; teaching given to one person or a small group', 'tuition.mp3', 1, 0, 8, 0, 0, '2016-03-13 09:00:00'),
(103, 'literacy', 'n', 'ˈlɪtərəsi', 'the ability to read and write', 'literacy.mp3', 1, 0, 7, 0, 0, '2016-03-12 09:00:00'),
(104, 'assessment', 'n', 'əˈsesmənt', 'the act of judging or forming an opinion about somebody/something', 'assessment.mp3', 1, 0, 5, 0, 0, '2016-03-11 09:00:00'),
(105, 'compulsory', 'adj', 'kəmˈpʌlsəri', 'that must be done because of a law or a rule', 'compulsory.mp3', 1, 0, 9, 0, 0, '2016-03-10 09:00:00'),
(106, 'discipline', 'n', 'ˈdɪsəplɪn', 'the practice of training people to obey rules and orders; an area of knowledge, a subject studied at a university', 'discipline.mp3', 1, 0, 4, 0, 0, '2016-03-09 09:00:00'),
(107, 'enrol', 'v', 'ɪnˈrəʊl', 'to arrange for yourself or for somebody else to officially join a course, school, etc.', 'enrol.mp3', 1, 0, 3, 0, 0, '2016-03-08 09:00:00'),
(108, 'graduate', 'v', 'ˈɡrædʒueɪt', 'to get a degree, especially your first degree, from a university or college', 'graduate.mp3', 1, 0, 6, 0, 0, '2016-03-07 09:00:00'),
(109, 'scholarship', 'n', 'ˈskɒləʃɪp', 'an amount of money given to somebody by an organization to help pay for their education', 'scholarship.mp3', 1, 0, 10, 0, 0, '2016-03-06 09:00:00'),
(110, 'vocational', 'adj', 'vəʊˈkeɪʃənl', 'connected with the skills, knowledge, etc. that you need to have in order to do a particular job', '', 1, 0, 2, 0, 0, '2016-03-05 09:00:00'),
(111, 'lecture', 'n', 'ˈlektʃə(r)', 'a talk that is given to a group of people to teach them about a particular subject, often as part of a university course', 'lecture.mp3', 1, 0, 5, 0, 0, '2016-03-04 09:00:00'),
(112, 'plagiarism', 'n', 'ˈpleɪdʒərɪzəm', 'the act of copying another person''s ideas, words or work and pretending that they are your own', 'plagiarism.mp3', 1, 0, 4, 0, 0, '2016-03-03 09:00:00'),
(113, 'dissertation', 'n', 'ˌdɪsəˈteɪʃn', 'a long piece of writing on a particular subject, especially one written for a university degree', 'dissertation.mp3', 1, 0, 3, 0, 0, '2016-03-02 09:00:00'),
(114, 'pedagogy', 'n', 'ˈpedəɡɒdʒi', 'the study of teaching methods', 'pedagogy.mp3', 1, 0, 1, 0, 1, '2016-03-01 09:00:00'),
(201, 'pollution', 'n', 'pəˈluːʃn', 'the process of making air, water, soil, etc. dirty; the state of being dirty', 'pollution.mp3', 1, 1, 15, 1, 0, '2016-04-14 09:00:00'),
(202, 'sustainable', 'adj', 'səˈsteɪnəbl', 'involving the use of natural products and energy in a way that does not harm the environment', 'sustainable.mp3', 1, 0, 11, 0, 0, '2016-04-12 09:00:00'),
(203, 'deforestation', 'n', 'ˌdiːˌfɒrɪˈsteɪʃn', 'the act of cutting down or burning the trees in an area', 'deforestation.mp3', 1, 0, 6, 0, 0, '2016-04-11 09:00:00'),
(204, 'emission', 'n', 'iˈmɪʃn', 'the production or sending out of light, heat, gas, etc.', 'emission.mp3', 1, 0, 9, 0, 0, '2016-04-13 09:00:00'),
(205, 'biodiversity', 'n', 'ˌbaɪəʊdaɪˈvɜːsəti', 'the existence of a large number of different kinds of animals and plants which make a balanced environment', 'biodiversity.mp3', 1, 0, 7, 0, 0, '2016-04-10 09:00:00'),
(206, 'conservation', 'n', 'ˌkɒnsəˈveɪʃn', 'the protection of the natural environment', 'conservation.mp3', 1, 0, 5, 0, 0, '2016-04-09 09:00:00'),
(207, 'renewable', 'adj', 'rɪˈnjuːəbl', '(of energy and natural resources) that is replaced naturally or controlled carefully and can therefore be used without the risk of finishing it all', 'renewable.mp3', 1, 0, 8, 0, 0, '2016-04-08 09:00:00'),
(208, 'habitat', 'n', 'ˈhæbɪtæt', 'the place where a particular type of animal or plant is normally found', 'habitat.mp3', 1, 0, 4, 0, 0, '2016-04-07 09:00:00'),
(209, 'drought', 'n', 'draʊt', 'a long period of time when there is little or no rain', 'drought.mp3', 1, 0, 3, 0, 0, '2016-04-06 09:00:00'),
(210, 'endangered', 'adj', 'ɪnˈdeɪndʒəd', '(of a type of animal, plant, etc.) that may soon disappear from the world because there are very few left', 'endangered.mp3', 1, 0, 6, 0, 0, '2016-04-05 09:00:00'),
(211, 'contaminate', 'v', 'kənˈtæmɪneɪt', 'to make a substance or place dirty or no longer pure by adding a substance that is dangerous or carries disease', '', 1, 0, 2, 0, 0, '2016-04-04 09:00:00'),
(212, 'recycle', 'v', 'ˌriːˈsaɪkl', 'to treat things that have already been used so that they can be used again', 'recycle.mp3', 1, 0, 5, 0, 0, '2016-04-03 09:00:00'),
(213, 'ecosystem', 'n', 'ˈiːkəʊsɪstəm', 'all the plants and living creatures in a particular area considered in relation to their physical environment', 'ecosystem.mp3', 1, 0, 4, 0, 0, '2016-04-02 09:00:00'),
(214, 'desertification', 'n', 'dɪˌzɜːtɪfɪˈkeɪʃn', 'the process of becoming or making something a desert', 'desertification.mp3', 1, 0, 1, 0, 1, '2016-04-01 09:00:00'),
(401, 'analyse', 'v', 'ˈænəlaɪz', 'to examine the nature or structure of something, especially by separating it into its parts, in order to understand or explain it', 'analyse.mp3', 1, 0, 9, 0, 0, '2016-05-14 09:00:00'),
(402, 'approach', 'n', 'əˈprəʊtʃ', 'a way of dealing with somebody/something; a way of doing or thinking about something', 'approach.mp3', 1, 0, 8, 0, 0, '2016-05-13 09:00:00'),
(403, 'concept', 'n', 'ˈkɒnsept', 'an idea or a principle that is connected with something abstract', 'concept.mp3', 1, 0, 7, 0, 0, '2016-05-12 09:00:00'),
(404, 'consistent', 'adj', 'kənˈsɪstənt', 'always behaving in the same way, or having the same opinions, standards, etc.; in agreement with something', 'consistent.mp3', 1, 0, 6, 0, 0, '2016-05-11 09:00:00'),
(405, 'derive', 'v', 'dɪˈraɪv', 'to come or develop from something; to get something from something', 'derive.mp3', 1, 0, 5, 0, 0, '2016-05-10 09:00:00'),
(406, 'evident', 'adj', 'ˈevɪdənt', 'clear; easily seen', 'evident.mp3', 1, 0, 4, 0, 0, '2016-05-09 09:00:00'),
(407, 'hypothesis', 'n', 'haɪˈpɒθəsɪs', 'an idea or explanation of something that is based on a few known facts but that has not yet been proved to be true', 'hypothesis.mp3', 1, 0, 6, 0, 0, '2016-05-08 09:00:00'),
(408, 'interpret', 'v', 'ɪnˈtɜːprɪt', 'to explain the meaning of something; to decide that something has a particular meaning', 'interpret.mp3', 1, 0, 5, 0, 0, '2016-05-07 09:00:00'),
(409, 'significant', 'adj', 'sɪɡˈnɪfɪkənt', 'large or important enough to have an effect or to be noticed', 'significant.mp3', 1, 0, 9, 0, 0, '2016-05-06 09:00:00'),
(410, 'variable', 'n', 'ˈveəriəbl', 'a situation, number or quantity that can vary or be varied', '', 1, 0, 3, 0, 0, '2016-05-05 09:00:00'),
(411, 'methodology', 'n', 'ˌmeθəˈdɒlədʒi', 'a set of methods and principles used to perform a particular activity', 'methodology.mp3', 1, 0, 4, 0, 0, '2016-05-04 09:00:00'),
(412, 'empirical', 'adj', 'ɪmˈpɪrɪkl', 'based on experiments or experience rather than ideas or theories', 'empirical.mp3', 1, 0, 3, 0, 1, '2016-05-03 09:00:00'),
(413, 'criteria', 'n', 'kraɪˈtɪəriə', 'standards or principles by which something is judged, or with the help of which a decision is made (plural of criterion)', 'criteria.mp3', 1, 0, 4, 0, 0, '2016-05-02 09:00:00'),
(414, 'paradigm', 'n', 'ˈpærədaɪm', 'a typical example or pattern of something; a model', 'paradigm.mp3', 1, 0, 2, 0, 1, '2016-05-01 09:00:00');

INSERT INTO cat_voc (cat_id, voc_id) VALUES
(1, 101), (1, 102), (1, 103), (1, 104), (1, 105), (1, 106), (1, 107), (1, 108), (1, 109), (1, 110), (1, 111), (1, 112), (1, 113), (1, 114),
(2, 201), (2, 202), (2, 203), (2, 204), (2, 205), (2, 206), (2, 207), (2, 208), (2, 209), (2, 210), (2, 211), (2, 212), (2, 213), (2, 214),
(4, 401), (4, 402), (4, 403), (4, 404), (4, 405), (4, 406), (4, 407), (4, 408), (4, 409), (4, 410), (4, 411), (4, 412), (4, 413), (4, 414);

INSERT INTO sentences (id, sentence) VALUES
(1, 'The new <b>curriculum</b> places more emphasis on <b>literacy</b> in the first years of school.'),
(2, 'University <b>tuition</b> fees have risen sharply, so many students apply for a <b>scholarship</b>.'),
(3, 'Continuous <b>assessment</b> is <b>compulsory</b> for all first-year students.'),
(4, 'Self-<b>discipline</b> is essential if you want to <b>graduate</b> on time.'),
(5, 'More than two thousand students <b>enrol</b> on <b>vocational</b> courses every year.'),
(6, 'She took notes during the <b>lecture</b> so that she could use them in her <b>dissertation</b>.'),
(7, 'Copying a classmate''s essay without giving credit is <b>plagiarism</b>.'),
(8, 'Modern <b>pedagogy</b> encourages students to learn by doing rather than by listening.'),
(9, 'Science is a <b>compulsory</b> subject until the age of sixteen.'),
(10, 'The government promised to cut carbon <b>emissions</b> to reduce air <b>pollution</b> in cities.'),
(11, '<b>Deforestation</b> destroys the <b>habitat</b> of many <b>endangered</b> species.'),
(12, 'Protecting <b>biodiversity</b> is a central aim of wildlife <b>conservation</b>.'),
(13, 'Solar and wind power are <b>renewable</b> sources of energy, and they are more <b>sustainable</b> than coal.'),
(14, 'A long <b>drought</b> can turn fertile land into desert, a process known as <b>desertification</b>.'),
(15, 'Chemicals from the factory <b>contaminated</b> the river and damaged the whole <b>ecosystem</b>.'),
(16, 'Most households now <b>recycle</b> paper, glass and plastic.'),
(17, 'Traffic is the main source of noise <b>pollution</b> in large cities.'),
(18, 'The researchers <b>analysed</b> the data to test their <b>hypothesis</b>.'),
(19, 'This <b>approach</b> is based on the <b>concept</b> of learning through practice.'),
(20, 'The results were <b>consistent</b> with those of earlier studies.'),
(21, 'Many English words are <b>derived</b> from Latin.'),
(22, 'It was <b>evident</b> from her answer that she had not read the question carefully.'),
(23, 'The graph can be <b>interpreted</b> in several ways.'),
(24, 'There was a <b>significant</b> increase in the number of students between 2000 and 2010.'),
(25, 'Age and income are the two main <b>variables</b> in this study.'),
(26, 'The <b>methodology</b> of the research is explained in the second chapter.'),
(27, 'There is little <b>empirical</b> evidence to support this theory.'),
(28, 'Essays are marked according to four <b>criteria</b>.'),
(29, 'The discovery led to a <b>paradigm</b> shift in the way scientists think about disease.');

INSERT INTO voc_sentence (voc_id, sentence_id) VALUES
(101, 1), (103, 1), (102, 2), (109, 2), (104, 3), (105, 3), (106, 4), (108, 4), (107, 5), (110, 5), (111, 6), (113, 6),
(112, 7), (114, 8), (105, 9),
(204, 10), (201, 10), (203, 11), (208, 11), (210, 11), (205, 12), (206, 12), (207, 13), (202, 13),
(209, 14), (214, 14), (211, 15), (213, 15), (212, 16), (201, 17),
(401, 18), (407, 18), (402, 19), (403, 19), (404, 20), (405, 21), (406, 22), (408, 23), (409, 24), (410, 25),
(411, 26), (412, 27), (413, 28), (414, 29);

INSERT INTO articles (id, title, article, status, updated, category, is_pro, audio) VALUES
(1, 'Manage your time in the exam', '<p>Each part of the IELTS test is timed. In Reading you have 60 minutes for three passages and no extra time to copy your answers, so write them on the answer sheet as you go.</p><p>Do not spend too long on one difficult question: mark it, move on and come back to it at the end.</p>', 1, '2016-06-01 10:00:00', 45, 0, ''),
(2, 'Read the instructions carefully', '<p>Many candidates lose marks by ignoring the word limit. If a question says <b>NO MORE THAN TWO WORDS</b>, an answer of three words is wrong even if the information is correct.</p>', 1, '2016-06-02 10:00:00', 45, 0, ''),
(3, 'Planning a Task 2 essay', '<p>Spend about five minutes planning before you write. Decide your position, write down two or three main ideas and think of an example for each.</p><p>A clear plan makes it easier to organise paragraphs and to reach 250 words within 40 minutes.</p>', 1, '2016-06-03 10:00:00', 46, 0, ''),
(4, 'Describing a line graph', '<p>In Task 1, begin with one sentence that paraphrases the question, then write an overview of the main trends. Support the overview with figures, and compare data where relevant instead of describing every point.</p>', 1, '2016-06-04 10:00:00', 46, 1, ''),
(5, 'Skimming and scanning', '<p>Skim a passage first to understand its general idea: read the title, the first sentence of each paragraph and the conclusion. Then scan for particular information such as names, dates and numbers.</p>', 1, '2016-06-05 10:00:00', 47, 0, ''),
(6, 'True, False or Not Given', '<p>Choose <b>True</b> when the passage agrees with the statement, <b>False</b> when it contradicts it, and <b>Not Given</b> when the passage says nothing about it. Do not use your own knowledge of the topic.</p>', 1, '2016-06-06 10:00:00', 47, 0, ''),
(7, 'Speaking Part 2: the long turn', '<p>You get one minute to prepare and then speak for up to two minutes about a topic card. Use the minute to note key words for each point on the card, and keep talking until the examiner stops you.</p>', 1, '2016-06-07 10:00:00', 60, 0, ''),
(8, 'Extending your answers', '<p>In Part 1, give a reason or an example after your answer instead of a single word. For example: "Yes, I do, because it helps me relax after work."</p>', 1, '2016-06-08 10:00:00', 60, 1, ''),
(9, 'Listening: predict the answer', '<p>Before each section starts, read the questions and predict the kind of answer needed: a number, a date, a name or a noun. This helps you to catch the answer when you hear it.</p>', 1, '2016-06-09 10:00:00', 61, 0, 'listening1.mp3'),
(10, 'Listening: spelling and numbers', '<p>Answers that are spelled wrongly are marked wrong. Practise listening to spelled names, telephone numbers and addresses, and check plural forms.</p>', 1, '2016-06-10 10:00:00', 61, 0, 'listening2.mp3');
